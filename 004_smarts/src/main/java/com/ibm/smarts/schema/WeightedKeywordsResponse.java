package com.ibm.smarts.schema;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Response object to weightedKeywordsRequest.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="weightedKeywordsResponse"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element name="status" type="{}status"/&gt;
 *         &lt;element name="weightedKeywords" type="{}weightedKeyword" maxOccurs="unbounded" minOccurs="0"/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "weightedKeywordsResponse", propOrder = { "status", "weightedKeywords" })
public class WeightedKeywordsResponse extends SmartsObject {

    @XmlElement(required = true)
    protected Status status;
    // Optional in the schema, so it may stay null until getWeightedKeywords creates it.
    protected List<WeightedKeyword> weightedKeywords;

    /**
     * Gets the value of the status property.
     * 
     * @return
     *     possible object is
     *     {@link Status }
     *     
     */
    public Status getStatus() {
        return status;
    }

    /**
     * Sets the value of the status property.
     * 
     * @param value
     *     allowed object is
     *     {@link Status }
     *     
     */
    public void setStatus(Status value) {
        this.status = value;
    }

    /**
     * Gets the value of the weightedKeywords property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the weightedKeywords property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getWeightedKeywords().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link WeightedKeyword }
     * 
     * 
     */
    public List<WeightedKeyword> getWeightedKeywords() {
        if (weightedKeywords == null) {
            weightedKeywords = new ArrayList<WeightedKeyword>();
        }
        return this.weightedKeywords;
    }

    // Returns null when no keywords were set, and never creates a list.
    protected List<WeightedKeyword> basicGetWeightedKeywords() {
        return this.weightedKeywords;
    }

    @Override
    protected String getObjectType() {
        return "WeightedKeywordsResponse";
    }

    // Status is a single contained object, so only its third flag is set; weightedKeywords also
    // sets the list flag.
    @Override
    protected List<FeatureObject> getFeatureList(ObjectFactory objectFactory) {
        final List<FeatureObject> featureList = new ArrayList<FeatureObject>();
        Class<?> statusType = null;
        if (objectFactory != null) {
            statusType = objectFactory.createStatus().getClass();
        }
        featureList.add(createFeature(false, false, true, 86, "status", statusType));
        Class<?> weightedKeywordsType = null;
        if (objectFactory != null) {
            weightedKeywordsType = objectFactory.createWeightedKeyword().getClass();
        }
        featureList.add(createFeature(true, false, true, 85, "weightedKeywords", weightedKeywordsType));
        featureList.addAll(super.getFeatureList(objectFactory));
        return featureList;
    }

    // Only status, ID 86, is written here; the keyword list, ID 85, goes through setList.
    @Override
    protected void set(int featureID, Object value) {
          switch (featureID) {
             case 86:
                setStatus((Status)value);
                  return;
            default:
                throw new RuntimeException("The feature " + featureID + " is not valid.");
          }
    }

    // Replaces the list reference with the caller's object, with no copy.
    @Override
    protected void setList(int featureID, Object value) {
          switch (featureID) {
             case 85:
                weightedKeywords = ((List<WeightedKeyword>)value);
                  return;
            default:
                throw new RuntimeException("The feature " + featureID + " is not valid.");
          }
    }

    @Override
    protected Object get(int featureID) {
          switch (featureID) {
             case 85:
                return getWeightedKeywords();
             case 86:
                return getStatus();
            default:
                throw new RuntimeException("The feature " + featureID + " is not valid.");
          }
    }

    // For ID 85 this may return null, where get would create an empty list.
    @Override
    protected Object basicGet(int featureID) {
          switch (featureID) {
             case 85:
                return basicGetWeightedKeywords();
             case 86:
                return getStatus();
            default:
                throw new RuntimeException("The feature " + featureID + " is not valid.");
          }
    }

}
