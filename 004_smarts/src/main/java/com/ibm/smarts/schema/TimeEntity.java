package com.ibm.smarts.schema;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * 
 * Structure for Entity(ies) of type TIME
 * 
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="timeEntity"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element name="type" type="{http://www.w3.org/2001/XMLSchema}string"/&gt;
 *         &lt;element name="value" type="{http://www.w3.org/2001/XMLSchema}string"/&gt;
 *         &lt;element name="altValue" type="{http://www.w3.org/2001/XMLSchema}string"/&gt;
 *         &lt;element name="date" type="{http://www.w3.org/2001/XMLSchema}long"/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "timeEntity", propOrder = { "type", "value", "altValue", "date" })
public class TimeEntity extends SmartsObject {

    @XmlElement(required = true)
    protected String type;
    @XmlElement(required = true)
    protected String value;
    @XmlElement(required = true)
    protected String altValue;
    // A primitive with no required marker; an absent element leaves it at 0.
    protected long date;

    /**
     * Gets the value of the type property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getType() {
        return type;
    }

    /**
     * Sets the value of the type property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setType(String value) {
        this.type = value;
    }

    /**
     * Gets the value of the value property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getValue() {
        return value;
    }

    /**
     * Sets the value of the value property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Gets the value of the altValue property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getAltValue() {
        return altValue;
    }

    /**
     * Sets the value of the altValue property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setAltValue(String value) {
        this.altValue = value;
    }

    /**
     * Gets the value of the date property.
     * 
     */
    public long getDate() {
        return date;
    }

    /**
     * Sets the value of the date property.
     * 
     */
    public void setDate(long value) {
        this.date = value;
    }

    @Override
    protected String getObjectType() {
        return "TimeEntity";
    }

    // IDs are not in declaration order: altValue is 137 and date is 136, matching the switch cases
    // below.
    @Override
    protected List<FeatureObject> getFeatureList(ObjectFactory objectFactory) {
        final List<FeatureObject> featureList = new ArrayList<FeatureObject>();
        featureList.add(createFeature(false, false, false, 10, "type", null));
        featureList.add(createFeature(false, false, false, 30, "value", null));
        featureList.add(createFeature(false, false, false, 137, "altValue", null));
        featureList.add(createFeature(false, false, false, 136, "date", null));
        featureList.addAll(super.getFeatureList(objectFactory));
        return featureList;
    }

    // Date unboxes a Long; passing null or an Integer throws instead of converting.
    @Override
    protected void set(int featureID, Object value) {
          switch (featureID) {
             case 136:
                setDate((Long)value);
                  break;
             case 30:
                setValue((String)value);
                  break;
             case 10:
                setType((String)value);
                  break;
             case 137:
                setAltValue((String)value);
                  break;
            default:
                throw new RuntimeException("The feature " + featureID + " is not valid.");
          }
    }


    // The date is returned boxed as a Long, which is the type set expects back.
    @Override
    protected Object get(int featureID) {
          switch (featureID) {
             case 136:
                return getDate();
             case 30:
                return getValue();
             case 10:
                return getType();
             case 137:
                return getAltValue();
            default:
                throw new RuntimeException("The feature " + featureID + " is not valid.");
          }
    }

    // All properties are scalar, so basicGet and get behave the same.
    @Override
    protected Object basicGet(int featureID) {
          switch (featureID) {
             case 136:
                return getDate();
             case 30:
                return getValue();
             case 10:
                return getType();
             case 137:
                return getAltValue();
            default:
                throw new RuntimeException("The feature " + featureID + " is not valid.");
          }
    }

}
