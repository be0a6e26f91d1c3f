package com.ibm.smarts.schema;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * tokenInfo for NLP services
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="tokenInfo"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element name="text" type="{http://www.w3.org/2001/XMLSchema}string"/&gt;
 *         &lt;element name="significance" type="{http://www.w3.org/2001/XMLSchema}int"/&gt;
 *         &lt;element name="POS" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/&gt;
 *         &lt;element name="POSlocal" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/&gt;
 *         &lt;element name="lemma" type="{http://www.w3.org/2001/XMLSchema}string"/&gt;
 *         &lt;element name="positionInPhrase" type="{http://www.w3.org/2001/XMLSchema}int"/&gt;
 *         &lt;element name="charOffsetBegin" type="{http://www.w3.org/2001/XMLSchema}int"/&gt;
 *         &lt;element name="charOffsetEnd" type="{http://www.w3.org/2001/XMLSchema}int"/&gt;
 *         &lt;element name="dependencies" type="{}NLPdependency" maxOccurs="unbounded"/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tokenInfo", propOrder = { "text", "significance", "pos", "poSlocal", "lemma", "positionInPhrase", "charOffsetBegin", "charOffsetEnd", "dependencies" })
public class TokenInfo extends SmartsObject {

    @XmlElement(required = true)
    protected String text;
    protected int significance;
    // XML names are POS and POSlocal, while propOrder and the feature list use the Java field
    // names pos and poSlocal.
    @XmlElement(name = "POS")
    protected String pos;
    @XmlElement(name = "POSlocal")
    protected String poSlocal;
    @XmlElement(required = true)
    protected String lemma;
    // The int fields default to 0 when absent, so a missing offset cannot be told apart from
    // offset 0.
    protected int positionInPhrase;
    protected int charOffsetBegin;
    protected int charOffsetEnd;
    @XmlElement(required = true)
    protected List<NLPDependency> dependencies;

    /**
     * Gets the value of the text property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getText() {
        return text;
    }

    /**
     * Sets the value of the text property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setText(String value) {
        this.text = value;
    }

    /**
     * Gets the value of the significance property.
     * 
     */
    public int getSignificance() {
        return significance;
    }

    /**
     * Sets the value of the significance property.
     * 
     */
    public void setSignificance(int value) {
        this.significance = value;
    }

    /**
     * Gets the value of the pos property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPOS() {
        return pos;
    }

    /**
     * Sets the value of the pos property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPOS(String value) {
        this.pos = value;
    }

    /**
     * Gets the value of the poSlocal property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPOSlocal() {
        return poSlocal;
    }

    /**
     * Sets the value of the poSlocal property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPOSlocal(String value) {
        this.poSlocal = value;
    }

    /**
     * Gets the value of the lemma property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getLemma() {
        return lemma;
    }

    /**
     * Sets the value of the lemma property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setLemma(String value) {
        this.lemma = value;
    }

    /**
     * Gets the value of the positionInPhrase property.
     * 
     */
    public int getPositionInPhrase() {
        return positionInPhrase;
    }

    /**
     * Sets the value of the positionInPhrase property.
     * 
     */
    public void setPositionInPhrase(int value) {
        this.positionInPhrase = value;
    }

    /**
     * Gets the value of the charOffsetBegin property.
     * 
     */
    public int getCharOffsetBegin() {
        return charOffsetBegin;
    }

    /**
     * Sets the value of the charOffsetBegin property.
     * 
     */
    public void setCharOffsetBegin(int value) {
        this.charOffsetBegin = value;
    }

    /**
     * Gets the value of the charOffsetEnd property.
     * 
     */
    public int getCharOffsetEnd() {
        return charOffsetEnd;
    }

    /**
     * Sets the value of the charOffsetEnd property.
     * 
     */
    public void setCharOffsetEnd(int value) {
        this.charOffsetEnd = value;
    }

    /**
     * Gets the value of the dependencies property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the dependencies property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getDependencies().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link NLPDependency }
     * 
     * 
     */
    public List<NLPDependency> getDependencies() {
        if (dependencies == null) {
            dependencies = new ArrayList<NLPDependency>();
        }
        return this.dependencies;
    }

    // Returns null when no dependencies were set, unlike getDependencies, which creates an empty
    // list.
    protected List<NLPDependency> basicGetDependencies() {
        return this.dependencies;
    }

    @Override
    protected String getObjectType() {
        return "TokenInfo";
    }

    // Feature IDs are scattered, for example 134 for charOffsetBegin and 132 for charOffsetEnd,
    // and must stay in step with every switch below.
    @Override
    protected List<FeatureObject> getFeatureList(ObjectFactory objectFactory) {
        final List<FeatureObject> featureList = new ArrayList<FeatureObject>();
        featureList.add(createFeature(false, false, false, 9, "text", null));
        featureList.add(createFeature(false, false, false, 179, "significance", null));
        featureList.add(createFeature(false, false, false, 181, "pos", null));
        featureList.add(createFeature(false, false, false, 182, "poSlocal", null));
        featureList.add(createFeature(false, false, false, 183, "lemma", null));
        featureList.add(createFeature(false, false, false, 180, "positionInPhrase", null));
        featureList.add(createFeature(false, false, false, 134, "charOffsetBegin", null));
        featureList.add(createFeature(false, false, false, 132, "charOffsetEnd", null));
        // With a null factory the list element type is left null.
        Class<?> dependenciesType = null;
        if (objectFactory != null) {
            dependenciesType = objectFactory.createNLPDependency().getClass();
        }
        featureList.add(createFeature(true, false, true, 184, "dependencies", dependenciesType));
        featureList.addAll(super.getFeatureList(objectFactory));
        return featureList;
    }

    // Integer fields unbox the value; a null value throws NullPointerException. The list ID 184 is
    // not handled here and must go through setList.
    @Override
    protected void set(int featureID, Object value) {
          switch (featureID) {
             case 9:
                setText((String)value);
                  break;
             case 132:
                setCharOffsetEnd((Integer)value);
                  break;
             case 134:
                setCharOffsetBegin((Integer)value);
                  break;
             case 179:
                setSignificance((Integer)value);
                  break;
             case 180:
                setPositionInPhrase((Integer)value);
                  break;
             case 181:
                setPOS((String)value);
                  break;
             case 182:
                setPOSlocal((String)value);
                  break;
             case 183:
                setLemma((String)value);
                  break;
            default:
                throw new RuntimeException("The feature " + featureID + " is not valid.");
          }
    }

    // Stores the caller's list itself, so the caller and this object share one list.
    @Override
    protected void setList(int featureID, Object value) {
          switch (featureID) {
             case 184:
                dependencies = ((List<NLPDependency>)value);
                  return;
            default:
                throw new RuntimeException("The feature " + featureID + " is not valid.");
          }
    }

    @Override
    protected Object get(int featureID) {
          switch (featureID) {
             case 9:
                return getText();
             case 132:
                return getCharOffsetEnd();
             case 134:
                return getCharOffsetBegin();
             case 179:
                return getSignificance();
             case 180:
                return getPositionInPhrase();
             case 181:
                return getPOS();
             case 182:
                return getPOSlocal();
             case 183:
                return getLemma();
             // Through get, reading dependencies creates and stores an empty list as a side
             // effect.
             case 184:
                return getDependencies();
            default:
                throw new RuntimeException("The feature " + featureID + " is not valid.");
          }
    }

    @Override
    protected Object basicGet(int featureID) {
          switch (featureID) {
             case 9:
                return getText();
             case 132:
                return getCharOffsetEnd();
             case 134:
                return getCharOffsetBegin();
             case 179:
                return getSignificance();
             case 180:
                return getPositionInPhrase();
             case 181:
                return getPOS();
             case 182:
                return getPOSlocal();
             case 183:
                return getLemma();
             // Returns the raw field without creating a list, which may be null.
             case 184:
                return basicGetDependencies();
            default:
                throw new RuntimeException("The feature " + featureID + " is not valid.");
          }
    }

}
