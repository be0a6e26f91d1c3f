package com.ibm.smarts.schema;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * textInfo for NLP services
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="textInfo"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element name="language" type="{http://www.w3.org/2001/XMLSchema}string"/&gt;
 *         &lt;element name="phrases" type="{}phraseInfo" maxOccurs="unbounded"/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "textInfo", propOrder = { "language", "phrases" })
public class TextInfo extends SmartsObject {

    @XmlElement(required = true)
    protected String language;
    @XmlElement(required = true)
    protected List<PhraseInfo> phrases;

    /**
     * Gets the value of the language property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getLanguage() {
        return language;
    }

    /**
     * Sets the value of the language property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setLanguage(String value) {
        this.language = value;
    }

    /**
     * Gets the value of the phrases property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the phrases property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getPhrases().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link PhraseInfo }
     * 
     * 
     */
    public List<PhraseInfo> getPhrases() {
        if (phrases == null) {
            phrases = new ArrayList<PhraseInfo>();
        }
        return this.phrases;
    }

    // Unlike getPhrases, this returns null when no list has been set, without creating one.
    protected List<PhraseInfo> basicGetPhrases() {
        return this.phrases;
    }

    @Override
    protected String getObjectType() {
        return "TextInfo";
    }

    // The element class for phrases is taken from a factory-built instance; with a null factory
    // the type stays null.
    @Override
    protected List<FeatureObject> getFeatureList(ObjectFactory objectFactory) {
        final List<FeatureObject> featureList = new ArrayList<FeatureObject>();
        featureList.add(createFeature(false, false, false, 65, "language", null));
        Class<?> phrasesType = null;
        if (objectFactory != null) {
            phrasesType = objectFactory.createPhraseInfo().getClass();
        }
        // The first flag marks phrases as a list feature, so writes for ID 64 go through setList,
        // not set.
        featureList.add(createFeature(true, false, true, 64, "phrases", phrasesType));
        featureList.addAll(super.getFeatureList(objectFactory));
        return featureList;
    }

    // Only language is accepted here; passing the list ID 64 to set throws.
    @Override
    protected void set(int featureID, Object value) {
          switch (featureID) {
             case 65:
                setLanguage((String)value);
                  return;
            default:
                throw new RuntimeException("The feature " + featureID + " is not valid.");
          }
    }

    // Replaces the live list reference outright; later edits through the caller's list show up in
    // this object.
    @Override
    protected void setList(int featureID, Object value) {
          switch (featureID) {
             case 64:
                phrases = ((List<PhraseInfo>)value);
                  return;
            default:
                throw new RuntimeException("The feature " + featureID + " is not valid.");
          }
    }

    @Override
    protected Object get(int featureID) {
          switch (featureID) {
             case 64:
                return getPhrases();
             case 65:
                return getLanguage();
            default:
                throw new RuntimeException("The feature " + featureID + " is not valid.");
          }
    }

    // For ID 64 this may return null, whereas get always returns a list.
    @Override
    protected Object basicGet(int featureID) {
          switch (featureID) {
             case 64:
                return basicGetPhrases();
             case 65:
                return getLanguage();
            default:
                throw new RuntimeException("The feature " + featureID + " is not valid.");
          }
    }

}
