package com.ibm.smarts.schema;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for senseHyp complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="senseHyp">
 *   &lt;complexContent>
 *     &lt;extension base="smartsObject">
 *       &lt;sequence>
 *         &lt;element name="hypernyms" type="{http://www.w3.org/2001/XMLSchema}string" maxOccurs="unbounded"/>
 *       &lt;/sequence>
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "senseHyp", propOrder =
{ "hypernyms" })
public class SenseHyp extends SmartsObject {

	// A list of plain strings; required by the schema, yet left empty or null when no elements
	// were read.
	@XmlElement(required = true)
	protected List<String> hypernyms;

	/**
	 * Gets the value of the hypernyms property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list,
	 * not a snapshot. Therefore any modification you make to the
	 * returned list will be present inside the Jaxb object.
	 * This is why there is not a <CODE>set</CODE> method for the hypernyms property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * <pre>
	 *    getHypernyms().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	    *     {@link String }
	 * 
	 * 
	 */
	public List<String> getHypernyms() {
		if (hypernyms == null) {
			hypernyms = new ArrayList<String>();
		}
		return this.hypernyms;
	}


	protected List<String> basicGetHypernyms() {
		return hypernyms;
	}


	////////////////////////////////////////////////////////////////////////
	// JAXB overrides
	////////////////////////////////////////////////////////////////////////
	protected String getObjectType()
	{
		return "SenseHyp";
	}

	// Marked many-valued but not containment, since its elements are strings rather than schema
	// objects.
	protected List<FeatureObject> getFeatureList(ObjectFactory factory)
	{
		List<FeatureObject> featureList = new ArrayList<FeatureObject>();

		// generate feature objects for each simple attribute
		featureList.add(createFeature(true, false, false, 82, "hypernyms", null));
		
		// obtain the super class attributes (done last)
		featureList.addAll(super.getFeatureList(factory));
		
		return featureList;
	}


	// No single-valued features exist here, so any ID throws.
	protected void set(int featureID, Object value) {
		switch (featureID)
		{
		}
		throw new RuntimeException("The feature " + featureID + " is not valid.");
	}
	// Replaces the list by reference; ID 82 is reused by SenseInfo for a list of SenseHyp, so the
	// ID alone does not fix the element type.
	protected void setList(int featureID, Object value) {
		switch (featureID)
		{
		case 82: // hypernyms
			hypernyms = (List)value;
			return;
		}
		throw new RuntimeException("The feature " + featureID + " is not valid.");
	}

	protected Object get(int featureID) {
		switch (featureID)
		{
		case 82: // hypernyms
			return getHypernyms();
		}
		throw new RuntimeException("The feature " + featureID + " is not valid.");
	}
	// May return null where get would return a fresh empty list.
	protected Object basicGet(int featureID) {
		switch (featureID)
		{
		case 82: // hypernyms
			return basicGetHypernyms();
		}
		throw new RuntimeException("The feature " + featureID + " is not valid.");
	}


}
