package com.ibm.smarts.schema;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for semanticInfo complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="semanticInfo">
 *   &lt;complexContent>
 *     &lt;extension base="overwritable">
 *       &lt;sequence>
 *         &lt;element name="concepts" type="conceptInfo" maxOccurs="unbounded"/>
 *         &lt;element name="relations" type="relation" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;element name="defaultAggregation" type="aggregationType"/>
 *         &lt;element name="usage" type="usageType" default="automatic"/>
 *       &lt;/sequence>
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "semanticInfo", propOrder =
{ "concepts", "relations", "defaultAggregation", "usage" })
public class SemanticInfo extends Overwritable {

	// Lists need at least one concept per the schema, but an empty list is what getConcepts yields
	// when none were read.
	@XmlElement(required = true)
	protected List<ConceptInfo> concepts;
	protected List<Relation> relations;
	@XmlElement(required = true)
	@XmlSchemaType(name = "string")
	protected AggregationType defaultAggregation;
	// The schema default of automatic applies to the XML; the Java field stays null unless set or
	// unmarshalled.
	@XmlElement(defaultValue = "automatic")
	@XmlSchemaType(name = "NMTOKEN")
	protected UsageType usage;

	/**
	 * Gets the value of the concepts property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list,
	 * not a snapshot. Therefore any modification you make to the
	 * returned list will be present inside the Jaxb object.
	 * This is why there is not a <CODE>set</CODE> method for the concepts property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * <pre>
	 *    getConcepts().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	    *     {@link ConceptInfo }
	 * 
	 * 
	 */
	public List<ConceptInfo> getConcepts() {
		if (concepts == null) {
			concepts = new ArrayList<ConceptInfo>();
		}
		return this.concepts;
	}

	/**
	 * Gets the value of the relations property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list,
	 * not a snapshot. Therefore any modification you make to the
	 * returned list will be present inside the Jaxb object.
	 * This is why there is not a <CODE>set</CODE> method for the relations property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * <pre>
	 *    getRelations().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	    *     {@link Relation }
	 * 
	 * 
	 */
	public List<Relation> getRelations() {
		if (relations == null) {
			relations = new ArrayList<Relation>();
		}
		return this.relations;
	}

	/**
	 * Gets the value of the defaultAggregation property.
	 * 
	 * @return
	 *     possible object is
	    *     {@link AggregationType }
	 *     
	 */
	public AggregationType getDefaultAggregation() {
		return defaultAggregation;
	}

	/**
	 * Sets the value of the defaultAggregation property.
	 * 
	 * @param value
	 *     allowed object is
	    *     {@link AggregationType }
	 *     
	 */
	public void setDefaultAggregation(AggregationType value) {
		this.defaultAggregation = value;
	}

	/**
	 * Gets the value of the usage property.
	 * 
	 * @return
	 *     possible object is
	    *     {@link UsageType }
	 *     
	 */
	public UsageType getUsage() {
		return usage;
	}

	/**
	 * Sets the value of the usage property.
	 * 
	 * @param value
	 *     allowed object is
	    *     {@link UsageType }
	 *     
	 */
	public void setUsage(UsageType value) {
		this.usage = value;
	}


	// Raw accessors return null for never-populated lists, unlike the lazy public getters.
	protected List<ConceptInfo> basicGetConcepts() {
		return concepts;
	}

	protected List<Relation> basicGetRelations() {
		return relations;
	}


	////////////////////////////////////////////////////////////////////////
	// JAXB overrides
	////////////////////////////////////////////////////////////////////////
	protected String getObjectType()
	{
		return "SemanticInfo";
	}

	// concepts and relations are many-valued containments; defaultAggregation and usage are
	// enum-style single values with their classes passed directly.
	protected List<FeatureObject> getFeatureList(ObjectFactory factory)
	{
		List<FeatureObject> featureList = new ArrayList<FeatureObject>();

		// generate feature object for containment attribute
		// get created types
		Class<?> clazzconcepts = null;
		if (factory != null) {
			clazzconcepts = factory.createConceptInfo().getClass();
		}
		featureList.add(createFeature(true, false, true, 171, "concepts", clazzconcepts));

		Class<?> clazzrelations = null;
		if (factory != null) {
			clazzrelations = factory.createRelation().getClass();
		}
		featureList.add(createFeature(true, false, true, 172, "relations", clazzrelations));

		featureList.add(createFeature(false, true, false,
				25, "defaultAggregation", AggregationType.class));

		featureList.add(createFeature(false, true, false,
				20, "usage", UsageType.class));

		// obtain the super class attributes (done last)
		featureList.addAll(super.getFeatureList(factory));
		
		return featureList;
	}


	// Unlike the sibling types, unknown IDs fall through to Overwritable, so inherited features
	// are settable through this same entry point.
	protected void set(int featureID, Object value) {
		switch (featureID)
		{
		case 25: // defaultAggregation
			setDefaultAggregation((AggregationType)value);
			return;
		case 20: // usage
			setUsage((UsageType)value);
			return;
		default:
			super.set(featureID, value);
			return;
		}

	}
	protected void setList(int featureID, Object value) {
		switch (featureID)
		{
		case 171: // concepts
			// Swaps in the caller's list by reference with an unchecked cast; later changes to
			// either side are shared.
			concepts = (List)value;
			return;
		case 172: // relations
			relations = (List)value;
			return;
		default:
			super.setList(featureID, value);
			return;
		}

	}

	// get lazily creates the lists, so reading features 171 or 172 here has the side effect of
	// replacing null with an empty list.
	protected Object get(int featureID) {
		switch (featureID)
		{
		case 20: // usage
			return getUsage();
		case 25: // defaultAggregation
			return getDefaultAggregation();
		case 171: // concepts
			return getConcepts();
		case 172: // relations
			return getRelations();
		default:
			return super.get(featureID);
		}

	}
	// Same dispatch as get, but lists are returned raw and may be null.
	protected Object basicGet(int featureID) {
		switch (featureID)
		{
		case 20: // usage
			return getUsage();
		case 25: // defaultAggregation
			return getDefaultAggregation();
		case 171: // concepts
			return basicGetConcepts();
		case 172: // relations
			return basicGetRelations();
		default:
			return super.basicGet(featureID);
		}

	}


}
