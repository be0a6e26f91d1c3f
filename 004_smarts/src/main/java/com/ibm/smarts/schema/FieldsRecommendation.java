/*
 * A recommendation result: its required type plus the list of recommended field records.
 * getRecommendedFields creates the list lazily, while basicGetRecommendedFields and basicGet
 * expose the raw field, which stays null until a list is set or requested. The type goes through
 * set; the list is replaced only through setList.
 */
package com.ibm.smarts.schema;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for fieldsRecommendation.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "fieldsRecommendation", propOrder = {
    "type",
    "recommendedFields"
})
public class FieldsRecommendation extends SmartsObject {

    @XmlElement(required = true)
    @XmlSchemaType(name = "string")
    protected FieldsRecommendationType type;
    @XmlElement(required = true)
    protected List<FieldRecommendationRecord> recommendedFields;
    
	public FieldsRecommendationType getType() {
		return type;
	}

	public void setType(FieldsRecommendationType value) {
		this.type = value;
	}

	// On the first call a null field is replaced by a stored empty ArrayList. Later calls
	// therefore return that same list, and edits made to it persist; there is no list setter.
	public List<FieldRecommendationRecord> getRecommendedFields() {
		if (recommendedFields == null) {
			recommendedFields = new ArrayList<>();
		}
		
		return recommendedFields;
	}

	protected List<FieldRecommendationRecord> basicGetRecommendedFields() {
		return recommendedFields;
	}
	
    protected String getObjectType() {
        return "FieldsRecommendation";
    }
    
    // With a null factory the list feature is described with a null element class; otherwise it
    // uses the class of a factory-built FieldRecommendationRecord.
    protected List<FeatureObject> getFeatureList(ObjectFactory factory) {
        List<FeatureObject> featureList = new ArrayList<>();
        featureList.add(createFeature(false, true, false, Features.TYPE, "type", FieldsRecommendationType.class));
        Class<?> clazz = null;
        if(factory!=null) {
            clazz = factory.createFieldRecommendationRecord().getClass();
        }
        featureList.add(createFeature(true, false, true, Features.RECOMMENDED_FIELDS, "recommendedFields", clazz));
        featureList.addAll(super.getFeatureList(factory));
        return featureList;
    }
    
    // Only type is set here; passing RECOMMENDED_FIELDS throws, because lists go through setList.
    protected void set(int featureID, Object value) {
        switch(featureID) {
            case Features.TYPE:
                setType((FieldsRecommendationType) value);
                break;
        default:
            throw new RuntimeException("The feature "+featureID+" is not valid.");
        }
    }

    // Stores the caller's list itself, not a copy. The unchecked cast verifies nothing about the
    // elements, so a wrong element type surfaces only when an element is read as a record.
    @SuppressWarnings("unchecked")
    protected void setList(int featureID, Object value) {
        switch(featureID) {
            case Features.RECOMMENDED_FIELDS:
                this.recommendedFields = ((List<FieldRecommendationRecord>)value);
                break;
        default:
            throw new RuntimeException("The feature "+featureID+" is not valid.");
        }
    }
    
    protected Object get(int featureID) {
        switch(featureID) {
            case Features.TYPE:
                return getType();
            case Features.RECOMMENDED_FIELDS:
                return getRecommendedFields();
        default:
            throw new RuntimeException("The feature "+featureID+" is not valid.");
        }
    }
    
    // Unlike get, returns a null list when none was set and leaves the field uncreated.
    protected Object basicGet(int featureID) {
        switch(featureID) {
            case Features.TYPE:
                return getType();
            case Features.RECOMMENDED_FIELDS:
                return basicGetRecommendedFields();
        default:
            throw new RuntimeException("The feature "+featureID+" is not valid.");
        }
    }

}
