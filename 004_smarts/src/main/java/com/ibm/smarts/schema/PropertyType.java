package com.ibm.smarts.schema;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for propertyType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="propertyType">
 *   &lt;complexContent>
 *     &lt;extension base="smartsObject">
 *       &lt;sequence>
 *         &lt;element name="name" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="value" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "propertyType", propOrder =
{ "name", "value" })
public class PropertyType extends SmartsObject {

	// Neither field carries required, so both may be null after unmarshal even though the schema
	// marks name mandatory.
	protected String name;
	protected String value;

	/**
	 * Gets the value of the name property.
	 * 
	 * @return
	 *     possible object is
	    *     {@link String }
	 *     
	 */
	public String getName() {
		return name;
	}

	/**
	 * Sets the value of the name property.
	 * 
	 * @param value
	 *     allowed object is
	    *     {@link String }
	 *     
	 */
	public void setName(String value) {
		this.name = value;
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


	////////////////////////////////////////////////////////////////////////
	// JAXB overrides
	////////////////////////////////////////////////////////////////////////
	protected String getObjectType()
	{
		return "PropertyType";
	}

	// Both features are simple single values with no element class, so the factory is only passed
	// on to the superclass.
	protected List<FeatureObject> getFeatureList(ObjectFactory factory)
	{
		List<FeatureObject> featureList = new ArrayList<FeatureObject>();

		// generate feature objects for each simple attribute
		featureList.add(createFeature(false, false, false, 29, "name", null));
		featureList.add(createFeature(false, false, false, 30, "value", null));
		
		// obtain the super class attributes (done last)
		featureList.addAll(super.getFeatureList(factory));
		
		return featureList;
	}


	// IDs 29 and 30 must agree with getFeatureList; an unknown ID throws instead of deferring to
	// the superclass.
	protected void set(int featureID, Object value) {
		switch (featureID)
		{
		case 29: // name
			setName((String)value);
			return;
		case 30: // value
			setValue((String)value);
			return;
		}
		throw new RuntimeException("The feature " + featureID + " is not valid.");
	}

	protected Object get(int featureID) {
		switch (featureID)
		{
		case 29: // name
			return getName();
		case 30: // value
			return getValue();
		}
		throw new RuntimeException("The feature " + featureID + " is not valid.");
	}
	// With no list members, basicGet and get return the same values.
	protected Object basicGet(int featureID) {
		switch (featureID)
		{
		case 29: // name
			return getName();
		case 30: // value
			return getValue();
		}
		throw new RuntimeException("The feature " + featureID + " is not valid.");
	}


}
