/*
 * Pairs a concept ID with a float confidence and exposes both through a numeric feature-ID scheme.
 * getFeatureList declares IDs 122 and 90, and set, get and basicGet switch on the same two IDs.
 * Any other ID throws a RuntimeException.
 */
package com.ibm.smarts.schema;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * 
 * Object to contain pairs of concept ids and confidences.
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "conceptInfo", propOrder = { "conceptID", "confidence" })
public class ConceptInfo extends SmartsObject {
	@XmlElement(required = true)
	protected String conceptID;
	protected float confidence;

	public ConceptInfo() {
		// Default constructor needs to be available for unmarshalling
	}

	public String getConceptID() {
		return conceptID;
	}

	public float getConfidence() {
		return confidence;
	}

	public void setConfidence(float value) {
		this.confidence = value;
	}

	public void setConceptID(String value) {
		// Interning means equal concept IDs share one String instance. A null value throws
		// NullPointerException here.
		this.conceptID = value.intern();
	}

	@Override
	protected String getObjectType() {
		return "ConceptInfo";
	}

	@Override
	protected List<FeatureObject> getFeatureList(ObjectFactory factory) {
		List<FeatureObject> featureList = new ArrayList<FeatureObject>();
		featureList.add(createFeature(false, false, false, 122, "conceptID", null));
		// Must stay consistent with the cases in set, get and basicGet.
		featureList.add(createFeature(false, false, false, 90, "confidence", null));
		featureList.addAll(super.getFeatureList(factory));
		return featureList;
	}

	@Override
	protected void set(int featureID, Object value) {
		switch (featureID) {
		case 90:
			// The value must be a non-null Float; null fails on unboxing.
			setConfidence((Float) value);
			break;
		case 122:
			setConceptID((String) value);
			break;
		default:
			throw new RuntimeException("The feature " + featureID + " is not valid.");
		}
	}

	@Override
	protected Object get(int featureID) {
		switch (featureID) {
		case 90:
			return getConfidence();
		case 122:
			return getConceptID();
		default:
			throw new RuntimeException("The feature " + featureID + " is not valid.");
		}
	}

	@Override
	protected Object basicGet(int featureID) {
		// Matches get exactly, because neither field is created lazily.
		switch (featureID) {
		case 90:
			return getConfidence();
		case 122:
			return getConceptID();
		default:
			throw new RuntimeException("The feature " + featureID + " is not valid.");
		}
	}

}
