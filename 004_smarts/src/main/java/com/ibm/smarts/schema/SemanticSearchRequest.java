package com.ibm.smarts.schema;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for semanticSearchRequest complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="semanticSearchRequest">
 *   &lt;complexContent>
 *     &lt;extension base="smartsObject">
 *       &lt;sequence>
 *         &lt;element name="assetRefs" type="{http://www.w3.org/2001/XMLSchema}string" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;element name="assetTypes" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="question" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *       &lt;/sequence>
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "semanticSearchRequest", propOrder =
{ "assetRefs", "assetTypes", "question" })
public class SemanticSearchRequest extends SmartsObject {

	// Optional, so the list may be absent; getAssetRefs still returns an empty list in that case.
	protected List<String> assetRefs;
	protected String assetTypes;
	@XmlElement(required = true)
	protected String question;

	/**
	 * Gets the value of the assetRefs property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list,
	 * not a snapshot. Therefore any modification you make to the
	 * returned list will be present inside the Jaxb object.
	 * This is why there is not a <CODE>set</CODE> method for the assetRefs property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * <pre>
	 *    getAssetRefs().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	    *     {@link String }
	 * 
	 * 
	 */
	public List<String> getAssetRefs() {
		if (assetRefs == null) {
			assetRefs = new ArrayList<String>();
		}
		return this.assetRefs;
	}

	/**
	 * Gets the value of the assetTypes property.
	 * 
	 * @return
	 *     possible object is
	    *     {@link String }
	 *     
	 */
	public String getAssetTypes() {
		return assetTypes;
	}

	/**
	 * Sets the value of the assetTypes property.
	 * 
	 * @param value
	 *     allowed object is
	    *     {@link String }
	 *     
	 */
	public void setAssetTypes(String value) {
		this.assetTypes = value;
	}

	/**
	 * Gets the value of the question property.
	 * 
	 * @return
	 *     possible object is
	    *     {@link String }
	 *     
	 */
	public String getQuestion() {
		return question;
	}

	/**
	 * Sets the value of the question property.
	 * 
	 * @param value
	 *     allowed object is
	    *     {@link String }
	 *     
	 */
	public void setQuestion(String value) {
		this.question = value;
	}


	protected List<String> basicGetAssetRefs() {
		return assetRefs;
	}


	////////////////////////////////////////////////////////////////////////
	// JAXB overrides
	////////////////////////////////////////////////////////////////////////
	protected String getObjectType()
	{
		return "SemanticSearchRequest";
	}

	// assetRefs is a many-valued list of plain strings, so it is not a containment and takes no
	// element class.
	protected List<FeatureObject> getFeatureList(ObjectFactory factory)
	{
		List<FeatureObject> featureList = new ArrayList<FeatureObject>();

		// generate feature objects for each simple attribute
		featureList.add(createFeature(true, false, false,
				2, "assetRefs", null));

		featureList.add(createFeature(false, false, false,
				1, "assetTypes", null));

		featureList.add(createFeature(false, false, false,
				3, "question", null));
		
		// obtain the super class attributes (done last)
		featureList.addAll(super.getFeatureList(factory));
		
		return featureList;
	}


	// Only single-valued IDs 1 and 3 are handled; 2 is a list and must be set through setList,
	// otherwise this throws.
	protected void set(int featureID, Object value) {
		switch (featureID)
		{
		case 1: // assetTypes
			setAssetTypes((String)value);
			return;
		case 3: // question
			setQuestion((String)value);
			return;
		}
		throw new RuntimeException("The feature " + featureID + " is not valid.");
	}
		
	// The caller's list becomes the stored list by reference; element types are not checked by the
	// unchecked cast.
	protected void setList(int featureID, Object value) {
		switch (featureID)
		{
			case 2: // assetRefs
				assetRefs = (List)value;
				return;
		}
		throw new RuntimeException("The feature " + featureID + " is not valid.");
	}


	// Reading ID 2 here creates an empty list if none existed.
	protected Object get(int featureID) {
		switch (featureID)
		{
		case 1: // assetTypes
			return getAssetTypes();
		case 2: // assetRefs
			return getAssetRefs();
		case 3: // question
			return getQuestion();
		}
		throw new RuntimeException("The feature " + featureID + " is not valid.");
	}
	// ID 2 returns the raw field, null if the list was never set or read.
	protected Object basicGet(int featureID) {
		switch (featureID)
		{
		case 1: // assetTypes
			return getAssetTypes();
		case 2: // assetRefs
			return basicGetAssetRefs();
		case 3: // question
			return getQuestion();
		}
		throw new RuntimeException("The feature " + featureID + " is not valid.");
	}
}
