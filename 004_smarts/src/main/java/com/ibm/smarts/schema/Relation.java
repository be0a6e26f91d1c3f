package com.ibm.smarts.schema;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for relation complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="relation">
 *   &lt;complexContent>
 *     &lt;extension base="smartsObject">
 *       &lt;sequence>
 *         &lt;element name="endFrom" type="conceptInfo"/>
 *         &lt;element name="endTo" type="conceptInfo"/>
 *         &lt;element name="relationType" type="relationType"/>
 *       &lt;/sequence>
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "relation", propOrder =
{ "endFrom", "endTo", "relationType" })
public class Relation extends SmartsObject {

	// Both ends are required by the schema but may be null after unmarshal of incomplete input.
	@XmlElement(required = true)
	protected ConceptInfo endFrom;
	@XmlElement(required = true)
	protected ConceptInfo endTo;
	@XmlElement(required = true)
	@XmlSchemaType(name = "string")
	protected RelationType relationType;

	/**
	 * Gets the value of the endFrom property.
	 * 
	 * @return
	 *     possible object is
	    *     {@link ConceptInfo }
	 *     
	 */
	public ConceptInfo getEndFrom() {
		return endFrom;
	}

	/**
	 * Sets the value of the endFrom property.
	 * 
	 * @param value
	 *     allowed object is
	    *     {@link ConceptInfo }
	 *     
	 */
	public void setEndFrom(ConceptInfo value) {
		this.endFrom = value;
	}

	/**
	 * Gets the value of the endTo property.
	 * 
	 * @return
	 *     possible object is
	    *     {@link ConceptInfo }
	 *     
	 */
	public ConceptInfo getEndTo() {
		return endTo;
	}

	/**
	 * Sets the value of the endTo property.
	 * 
	 * @param value
	 *     allowed object is
	    *     {@link ConceptInfo }
	 *     
	 */
	public void setEndTo(ConceptInfo value) {
		this.endTo = value;
	}

	/**
	 * Gets the value of the relationType property.
	 * 
	 * @return
	 *     possible object is
	    *     {@link RelationType }
	 *     
	 */
	public RelationType getRelationType() {
		return relationType;
	}

	/**
	 * Sets the value of the relationType property.
	 * 
	 * @param value
	 *     allowed object is
	    *     {@link RelationType }
	 *     
	 */
	public void setRelationType(RelationType value) {
		this.relationType = value;
	}


	////////////////////////////////////////////////////////////////////////
	// JAXB overrides
	////////////////////////////////////////////////////////////////////////
	protected String getObjectType()
	{
		return "Relation";
	}

	// endFrom and endTo are single-valued containments; both take their element class from
	// createConceptInfo, so the factory is called twice.
	protected List<FeatureObject> getFeatureList(ObjectFactory factory)
	{
		List<FeatureObject> featureList = new ArrayList<FeatureObject>();

		// generate feature object for containment attribute
		// get created types
		Class<?> clazzfrom = null;
		if (factory != null) {
			clazzfrom = factory.createConceptInfo().getClass();
		}
		featureList.add(createFeature(false, false, true, 138, "endFrom", clazzfrom));

		Class<?> clazzTo = null;
		if (factory != null) {
			clazzTo = factory.createConceptInfo().getClass();
		}
		featureList.add(createFeature(false, false, true, 140, "endTo", clazzTo));

		// relationType is flagged as an enum-style feature with its class given directly, so it
		// needs no factory.
		featureList.add(createFeature(false, true, false, 139, "relationType", RelationType.class));

		// obtain the super class attributes (done last)
		featureList.addAll(super.getFeatureList(factory));
		
		return featureList;
	}


	// IDs are not in declaration order: 138 is endFrom, 139 relationType, 140 endTo; keep these
	// cases matched to getFeatureList.
	protected void set(int featureID, Object value) {
		switch (featureID)
		{
		case 138: // endFrom
			setEndFrom((ConceptInfo)value);
			return;
		case 139: // relationType
			setRelationType((RelationType)value);
			return;    
		case 140: // endTo
			setEndTo((ConceptInfo)value);
			return;
		}
		// There is no setList here, so a list-style call for this type relies on the superclass
		// handling.
		throw new RuntimeException("The feature " + featureID + " is not valid.");
	}

	protected Object get(int featureID) {
		switch (featureID)
		{
		case 138: // endFrom
			return getEndFrom();
		case 139: // relationType
			return getRelationType();
		case 140: // endTo
			return getEndTo();
		}
		throw new RuntimeException("The feature " + featureID + " is not valid.");
	}
	protected Object basicGet(int featureID) {
		switch (featureID)
		{
		case 138: // endFrom
			return getEndFrom();
		case 139: // relationType
			return getRelationType();   
		case 140: // endTo
			return getEndTo();
		}
		throw new RuntimeException("The feature " + featureID + " is not valid.");
	}


}
