package com.ibm.smarts.schema;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for OverwriteModeller complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="OverwriteModeller">
 *   &lt;complexContent>
 *     &lt;extension base="{http://com.ibm.smarts.schema}smartsObject">
 *       &lt;sequence>
 *         &lt;element name="entry" maxOccurs="unbounded" minOccurs="0">
 *           &lt;complexType>
 *             &lt;complexContent>
 *               &lt;extension base="{http://com.ibm.smarts.schema}smartsObject">
 *                 &lt;sequence>
 *                   &lt;element name="key" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *                   &lt;element name="value" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *                 &lt;/sequence>
 *               &lt;/extension>
 *             &lt;/complexContent>
 *           &lt;/complexType>
 *         &lt;/element>
 *       &lt;/sequence>
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "OverwriteModeller", propOrder = {
    "entry"
})
public class OverwriteModeller
    extends SmartsObject
{

    // Stays null until getEntry() is first called or setList assigns it; basicGetEntry shows that
    // state.
    protected List<OverwriteModeller.Entry> entry;

    /**
     * Gets the value of the entry property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the entry property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getEntry().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link OverwriteModeller.Entry }
     *    
     */
    public List<OverwriteModeller.Entry> getEntry() {
        // The list is created lazily, so a call to the getter alone allocates an empty list that
        // can then be marshalled.
        if (entry == null) {
            entry = new ArrayList<OverwriteModeller.Entry>();
        }
        return this.entry;
    }
    
    // Returns the raw field without allocating, so callers can tell an untouched list (null) from
    // an empty one.
    protected List<OverwriteModeller.Entry> basicGetEntry() {
        return this.entry;
    }

    @Override
    protected String getObjectType() {
        return "OverwriteModeller";
    }

    @Override
    protected List<FeatureObject> getFeatureList(ObjectFactory factory) {
        List<FeatureObject> featureList = new ArrayList<FeatureObject>();
        Class<?> clazz = null;

        if (factory != null) {
            // A factory object is built only to read its runtime class. With no factory, the
            // element class stays null.
            clazz = factory.createOverwriteModellerEntry().getClass();
        }
        // The first flag marks this feature as a list; list features are assigned through setList,
        // not set.
        featureList.add(createFeature(true, false, true, 135, "entry", clazz));
        featureList.addAll(super.getFeatureList(factory));
        return featureList;
    }

    @Override
    protected void set(int featureID, Object value) {
        switch (featureID) {
            default:
                // This type has no scalar features; entry (135) can only be assigned through
                // setList.
                throw new RuntimeException("The feature "+featureID+" is not valid.");
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void setList(int featureID, Object value) {
        switch (featureID) {
            case 135:
                // Stores the caller's list itself, so later changes to that list show up in this
                // object. A value that is not a List fails here with a ClassCastException, but
                // wrong element types are not caught until the elements are read.
                this.entry = ((List<OverwriteModeller.Entry>) value);
                return;
            default:
                throw new RuntimeException("The feature "+featureID+" is not valid.");
        }
    }

    @Override
    protected Object get(int featureID) {
        switch (featureID) {
            case 135:
                return getEntry();
            default:
                throw new RuntimeException("The feature "+featureID+" is not valid.");
        }
    }

    @Override
    protected Object basicGet(int featureID) {
        switch (featureID) {
            case 135:
                // basicGet uses the non-allocating accessor, so reading it never creates the list.
                return basicGetEntry();
            default:
                throw new RuntimeException("The feature "+featureID+" is not valid.");
        }
    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     * <p>The following schema fragment specifies the expected content contained within this class.
     * 
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;extension base="{http://com.ibm.smarts.schema}smartsObject">
     *       &lt;sequence>
     *         &lt;element name="key" type="{http://www.w3.org/2001/XMLSchema}string"/>
     *         &lt;element name="value" type="{http://www.w3.org/2001/XMLSchema}string"/>
     *       &lt;/sequence>
     *     &lt;/extension>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "key",
        "value"
    })
    public static class Entry
        extends SmartsObject
    {

        @XmlElement(required = true)
        protected String key;
        @XmlElement(required = true)
        protected String value;

        /**
         * Gets the value of the key property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getKey() {
            return key;
        }

        /**
         * Sets the value of the key property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setKey(String value) {
            this.key = value;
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

        @Override
        protected String getObjectType() {
            return "Entry";
        }

        @Override
        protected List<FeatureObject> getFeatureList(ObjectFactory factory) {
            List<FeatureObject> featureList = new ArrayList<FeatureObject>();
            Class<?> clazz = null;

            // These IDs are not in the same order as the set/get cases: key is 141 and value is
            // 30.
            featureList.add(createFeature(false, false, false, 141, "key", clazz));
            featureList.add(createFeature(false, false, false, 30, "value", clazz));
            featureList.addAll(super.getFeatureList(factory));
            return featureList;
        }

        @Override
        protected void set(int featureID, Object value) {
            switch (featureID) {
                case 30:
                    setValue(((String)value));
                    break;
                case 141:
                    setKey(((String)value));
                    break;
                default:
                    throw new RuntimeException("The feature "+featureID+" is not valid.");
            }
        }

        @Override
        protected Object get(int featureID) {
            switch (featureID) {
                case 30:
                    return getValue();
                case 141:
                    return getKey();
                default:
                    throw new RuntimeException("The feature "+featureID+" is not valid.");
            }
        }

        @Override
        protected Object basicGet(int featureID) {
            switch (featureID) {
                case 30:
                    return getValue();
                case 141:
                    return getKey();
                default:
                    throw new RuntimeException("The feature "+featureID+" is not valid.");
            }
        }

    }

}
