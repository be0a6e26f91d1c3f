package com.ibm.smarts.schema;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for senseInfo complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="senseInfo">
 *   &lt;complexContent>
 *     &lt;extension base="smartsObject">
 *       &lt;sequence>
 *         &lt;element name="description" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="synonyms" type="{http://www.w3.org/2001/XMLSchema}string" maxOccurs="unbounded"/>
 *         &lt;element name="hypernyms" type="senseHyp" maxOccurs="unbounded"/>
 *       &lt;/sequence>
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "senseInfo", propOrder =
{ "description", "synonyms", "hypernyms" })
public class SenseInfo extends SmartsObject {

	// All three elements are required by the schema but are not enforced in Java.
	@XmlElement(required = true)
	protected String description;
	@XmlElement(required = true)
	protected List<String> synonyms;
	@XmlElement(required = true)
	protected List<SenseHyp> hypernyms;

	/**
	 * Gets the value of the description property.
	 * 
	 * @return
	 *     possible object is
	    *     {@link String }
	 *     
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Sets the value of the description property.
	 * 
	 * @param value
	 *     allowed object is
	    *     {@link String }
	 *     
	 */
	public void setDescription(String value) {
		this.description = value;
	}

	/**
	 * Gets the value of the synonyms property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list,
	 * not a snapshot. Therefore any modification you make to the
	 * returned list will be present inside the Jaxb object.
	 * This is why there is not a <CODE>set</CODE> method for the synonyms property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * <pre>
	 *    getSynonyms().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	    *     {@link String }
	 * 
	 * 
	 */
	public List<String> getSynonyms() {
		if (synonyms == null) {
			synonyms = new ArrayList<String>();
		}
		return this.synonyms;
	}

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
	    *     {@link SenseHyp }
	 * 
	 * 
	 */
	public List<SenseHyp> getHypernyms() {
		if (hypernyms == null) {
			hypernyms = new ArrayList<SenseHyp>();
		}
		return this.hypernyms;
	}


	protected List<String> basicGetSynonyms() {
		return synonyms;
	}

	protected List<SenseHyp> basicGetHypernyms() {
		return hypernyms;
	}


	////////////////////////////////////////////////////////////////////////
	// JAXB overrides
	////////////////////////////////////////////////////////////////////////
	protected String getObjectType()
	{
		return "SenseInfo";
	}

	// description is single-valued, synonyms a many-valued string list, and hypernyms a
	// many-valued containment of SenseHyp built through the factory.
	protected List<FeatureObject> getFeatureList(ObjectFactory factory)
	{
		List<FeatureObject> featureList = new ArrayList<FeatureObject>();

		// generate feature objects for each simple attribute
		featureList.add(createFeature(false, false, false, 109, "description", null));
		featureList.add(createFeature(true, false, false, 124, "synonyms", null));
		// generate feature object for containment attribute
		// get created types
		Class<?> clazzhypernyms = null;
		if (factory != null) {
			clazzhypernyms = factory.createSenseHyp().getClass();
		}
		// ID 82 matches SenseHyp's own hypernyms ID, but here the list holds SenseHyp objects, not
		// strings.
		featureList.add(createFeature(true, false, true, 82, "hypernyms", clazzhypernyms));
		
		// obtain the super class attributes (done last)
		featureList.addAll(super.getFeatureList(factory));
		
		return featureList;
	}


	// Only description is set this way; list IDs 82 and 124 go through setList, others throw.
	protected void set(int featureID, Object value) {
		switch (featureID)
		{
		case 109: // description
			setDescription((String)value);
			return;
		}
		throw new RuntimeException("The feature " + featureID + " is not valid.");
	}
	// Stores the caller's list by reference with an unchecked cast; no element type check is made.
	protected void setList(int featureID, Object value) {
		switch (featureID)
		{
		case 82: // hypernyms
			hypernyms = (List)value;
			return;
		case 124: // synonyms
			synonyms = (List)value;
			return;
		}
		throw new RuntimeException("The feature " + featureID + " is not valid.");
	}

	// Reading the list IDs here lazily creates empty lists.
	protected Object get(int featureID) {
		switch (featureID)
		{
		case 109: // description
			return getDescription();
		case 82: // hypernyms
			return getHypernyms();
		case 124: // synonyms
			return getSynonyms();
		}
		throw new RuntimeException("The feature " + featureID + " is not valid.");
	}
	// List IDs return raw fields, which may be null.
	protected Object basicGet(int featureID) {
		switch (featureID)
		{
		case 109: // description
			return getDescription();
		case 82: // hypernyms
			return basicGetHypernyms();
		case 124: // synonyms
			return basicGetSynonyms();
		}
		throw new RuntimeException("The feature " + featureID + " is not valid.");
	}


}
