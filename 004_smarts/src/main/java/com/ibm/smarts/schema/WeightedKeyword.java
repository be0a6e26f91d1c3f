package com.ibm.smarts.schema;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Java class for weightedKeyword complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="weightedKeyword"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element name="keyword" type="{http://www.w3.org/2001/XMLSchema}string"/&gt;
 *         &lt;element name="weight" type="{http://www.w3.org/2001/XMLSchema}float"/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "weightedKeyword", propOrder = { "keyword", "weight" })
public class WeightedKeyword extends SmartsObject {

    @XmlElement(required = true)
    protected String keyword;
    // A primitive float; when weight is absent it defaults to 0.0.
    protected float weight;

    /**
     * Gets the value of the keyword property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getKeyword() {
        return keyword;
    }

    /**
     * Sets the value of the keyword property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setKeyword(String value) {
        this.keyword = value;
    }

    /**
     * Gets the value of the weight property.
     * 
     */
    public float getWeight() {
        return weight;
    }

    /**
     * Sets the value of the weight property.
     * 
     */
    public void setWeight(float value) {
        this.weight = value;
    }


    @Override
    protected String getObjectType() {
        return "WeightedKeyword";
    }

    // Keyword is 104 and weight is 105; the switches below depend on these numbers.
    @Override
    protected List<FeatureObject> getFeatureList(ObjectFactory objectFactory) {
        final List<FeatureObject> featureList = new ArrayList<FeatureObject>();
        featureList.add(createFeature(false, false, false, 104, "keyword", null));
        featureList.add(createFeature(false, false, false, 105, "weight", null));
        featureList.addAll(super.getFeatureList(objectFactory));
        return featureList;
    }

    // Weight unboxes a Float, so a Double or null value throws.
    @Override
    protected void set(int featureID, Object value) {
          switch (featureID) {
             case 104:
                setKeyword((String)value);
                  break;
             case 105:
                setWeight((Float)value);
                  break;
            default:
                throw new RuntimeException("The feature " + featureID + " is not valid.");
          }
    }


    // The weight is returned boxed as a Float, matching what set expects.
    @Override
    protected Object get(int featureID) {
          switch (featureID) {
             case 104:
                return getKeyword();
             case 105:
                return getWeight();
            default:
                throw new RuntimeException("The feature " + featureID + " is not valid.");
          }
    }

    @Override
    protected Object basicGet(int featureID) {
          switch (featureID) {
             case 104:
                return getKeyword();
             case 105:
                return getWeight();
            default:
                throw new RuntimeException("The feature " + featureID + " is not valid.");
          }
    }

}
