/*
 * Wraps the outcome of a fields recommendation: a required status and an optional recommendation.
 * Both are object-valued features, and getFeatureList takes their classes from instances the
 * ObjectFactory builds. set, get and basicGet route the two feature IDs to the accessors.
 */
package com.ibm.smarts.schema;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for fieldsRecommendationResponse.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "fieldsRecommendationResponse", propOrder = {
    "status",
    "recommendation"
})
public class FieldsRecommendationResponse extends SmartsObject {

    @XmlElement(required = true)
    protected Status status;
    // Not marked required, so a response may carry only a status and leave this null.
    protected FieldsRecommendation recommendation;
	
	public Status getStatus() {
		return status;
	}

	public void setStatus(Status value) {
		this.status = value;
	}

	public FieldsRecommendation getRecommendation() {
		return recommendation;
	}

	public void setRecommendation(FieldsRecommendation value) {
		this.recommendation = value;
	}

    protected String getObjectType() {
        return "FieldsRecommendationResponse";
    }
    
    protected List<FeatureObject> getFeatureList(ObjectFactory factory) {
        List<FeatureObject> featureList = new ArrayList<>();
        // One variable is reused: it is reassigned before each createFeature, and with a null
        // factory both features get a null class.
        Class<?> clazz = null;
        if(factory!=null) {
            clazz = factory.createStatus().getClass();
        }
        featureList.add(createFeature(false, false, true, Features.STATUS, "status", clazz));
        if(factory!=null) {
            clazz = factory.createFieldsRecommendation().getClass();
        }
        featureList.add(createFeature(false, false, true, Features.RECOMMENDATION, "recommendation", clazz));
        featureList.addAll(super.getFeatureList(factory));
        return featureList;
    }
    
    // The value is cast to the member's type, so an object of another class throws
    // ClassCastException, while null is accepted and clears the member. Unknown IDs throw.
    protected void set(int featureID, Object value) {
        switch(featureID) {
            case Features.STATUS:
                setStatus((Status) value);
                break;
            case Features.RECOMMENDATION:
                setRecommendation((FieldsRecommendation) value);
                break;
        default:
            throw new RuntimeException("The feature "+featureID+" is not valid.");
        }
    }
    
    protected Object get(int featureID) {
        switch(featureID) {
            case Features.STATUS:
                return getStatus();
            case Features.RECOMMENDATION:
                return getRecommendation();
        default:
            throw new RuntimeException("The feature "+featureID+" is not valid.");
        }
    }
    
    // Identical to get, since neither member is built on demand.
    protected Object basicGet(int featureID) {
        switch(featureID) {
            case Features.STATUS:
                return getStatus();
            case Features.RECOMMENDATION:
                return getRecommendation();
        default:
            throw new RuntimeException("The feature "+featureID+" is not valid.");
        }
    }

}
