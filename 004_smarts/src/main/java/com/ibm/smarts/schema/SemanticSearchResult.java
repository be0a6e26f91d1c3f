package com.ibm.smarts.schema;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for semanticSearchResult complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="semanticSearchResult">
 *   &lt;complexContent>
 *     &lt;extension base="smartsObject">
 *       &lt;sequence>
 *         &lt;element name="matchedEntity" type="matchedEntity" maxOccurs="unbounded"/>
 *       &lt;/sequence>
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "semanticSearchResult", propOrder =
{ "matchedEntity" })
public class SemanticSearchResult extends SmartsObject {

	// Required with at least one element per the schema, but an empty or null list is not rejected
	// here.
	@XmlElement(required = true)
	protected List<MatchedEntity> matchedEntity;

	/**
	 * Gets the value of the matchedEntity property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list,
	 * not a snapshot. Therefore any modification you make to the
	 * returned list will be present inside the Jaxb object.
	 * This is why there is not a <CODE>set</CODE> method for the matchedEntity property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * <pre>
	 *    getMatchedEntity().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	    *     {@link MatchedEntity }
	 * 
	 * 
	 */
	public List<MatchedEntity> getMatchedEntity() {
		if (matchedEntity == null) {
			matchedEntity = new ArrayList<MatchedEntity>();
		}
		return this.matchedEntity;
	}


	protected List<MatchedEntity> basicGetMatchedEntity() {
		return matchedEntity;
	}


	////////////////////////////////////////////////////////////////////////
	// JAXB overrides
	////////////////////////////////////////////////////////////////////////
	protected String getObjectType()
	{
		return "SemanticSearchResult";
	}

	// The single feature 121 is a many-valued containment of matched entities; with a null factory
	// its element class is null.
	protected List<FeatureObject> getFeatureList(ObjectFactory factory)
	{
		List<FeatureObject> featureList = new ArrayList<FeatureObject>();

		// generate feature object for containment attribute
		// get created types
		Class<?> clazzmatchedEntity = null;
		if (factory != null) {
			clazzmatchedEntity = factory.createMatchedEntity().getClass();
		}
		featureList.add(createFeature(true, false, true, 121, "matchedEntity", clazzmatchedEntity));

		// obtain the super class attributes (done last)
		featureList.addAll(super.getFeatureList(factory));
		
		return featureList;
	}


	// This type has no single-valued features, so every ID throws.
	protected void set(int featureID, Object value) {
		switch (featureID)
		{
		}
		throw new RuntimeException("The feature " + featureID + " is not valid.");
	}
	// Stores the caller's list reference as is; unknown IDs throw rather than reaching the
	// superclass.
	protected void setList(int featureID, Object value) {
		switch (featureID)
		{
		case 121: // matchedEntity
			matchedEntity = (List)value;
			return;
		}
		throw new RuntimeException("The feature " + featureID + " is not valid.");
	}

	protected Object get(int featureID) {
		switch (featureID)
		{
		case 121: // matchedEntity
			return getMatchedEntity();
		}
		throw new RuntimeException("The feature " + featureID + " is not valid.");
	}
	// Returns the raw list, null if never populated, whereas get creates an empty one.
	protected Object basicGet(int featureID) {
		switch (featureID)
		{
		case 121: // matchedEntity
			return basicGetMatchedEntity();
		}
		throw new RuntimeException("The feature " + featureID + " is not valid.");
	}


}
