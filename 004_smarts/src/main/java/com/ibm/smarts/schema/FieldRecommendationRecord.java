/*
 * One recommended field: its ID, optional name, expression ID, table ID and confidence score,
 * bound to XML by field access in propOrder order. Besides the plain accessors it answers
 * SmartsObject's feature-ID protocol. getFeatureList describes its five features ahead of the
 * inherited ones, and set, get and basicGet map a Features constant to the matching accessor.
 */
package com.ibm.smarts.schema;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for fieldRecommendationRecord.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "fieldRecommendationRecord", propOrder = {
    "fieldID",
    "fieldName",
    "fieldIDForExpression",
    "tableID",
    "confidence"
})
public class FieldRecommendationRecord extends SmartsObject {

    // fieldID, fieldIDForExpression and tableID are required elements in the XML schema; fieldName
    // is not and may stay null.
    @XmlElement(required = true)
    protected String fieldID;
    protected String fieldName;
    @XmlElement(required = true)
    protected String fieldIDForExpression;
    @XmlElement(required = true)
    protected String tableID;
    // Primitive, so an unset confidence reads 0.0 rather than null.
    protected float confidence;
    
	public String getFieldID() {
		return fieldID;
	}

	public void setFieldID(String value) {
		this.fieldID = value;
	}

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String value) {
		this.fieldName = value;
	}

	public String getFieldIDForExpression() {
		return fieldIDForExpression;
	}

	public void setFieldIDForExpression(String value) {
		this.fieldIDForExpression = value;
	}

	public String getTableID() {
		return tableID;
	}

	public void setTableID(String value) {
		this.tableID = value;
	}

	public float getConfidence() {
		return confidence;
	}

	public void setConfidence(float value) {
		this.confidence = value;
	}
	
    protected String getObjectType() {
        return "FieldRecommendationRecord";
    }
    
    // The factory is not consulted here because all five features are plain values, each passed a
    // null class. Own features come first, and the superclass list is appended after them.
    protected List<FeatureObject> getFeatureList(ObjectFactory factory) {
        List<FeatureObject> featureList = new ArrayList<>();
        featureList.add(createFeature(false, false, false, Features.FIELD_ID, "fieldID", null));
        featureList.add(createFeature(false, false, false, Features.FIELD_NAME, "fieldName", null));
        featureList.add(createFeature(false, false, false, Features.FIELD_ID_FOR_EXPRESSION, "fieldIDForExpression", null));
        featureList.add(createFeature(false, false, false, Features.TABLE_ID, "tableID", null));
        featureList.add(createFeature(false, false, false, Features.CONFIDENCE, "confidence", null));
        featureList.addAll(super.getFeatureList(factory));
        return featureList;
    }
    
    // Values arrive as Object and are cast. Confidence needs a Float, so a Double throws
    // ClassCastException, and a null throws NullPointerException when unboxed into the float
    // setter. Any ID other than these five, say 10, throws "The feature 10 is not valid."
    protected void set(int featureID, Object value) {
        switch(featureID) {
            case Features.CONFIDENCE:
                setConfidence((Float) value);
                break;
            case Features.TABLE_ID:
                setTableID((String) value);
                break;
            case Features.FIELD_NAME:
                setFieldName((String) value);
                break;
            case Features.FIELD_ID_FOR_EXPRESSION:
                setFieldIDForExpression((String) value);
                break;
            case Features.FIELD_ID:
                setFieldID((String) value);
                break;
        default:
            throw new RuntimeException("The feature "+featureID+" is not valid.");
        }
    }
    
    // Confidence comes back autoboxed as a Float, never null; the string members may be null.
    protected Object get(int featureID) {
        switch(featureID) {
            case Features.CONFIDENCE:
                return getConfidence();
            case Features.TABLE_ID:
                return getTableID();
            case Features.FIELD_NAME:
                return getFieldName();
            case Features.FIELD_ID_FOR_EXPRESSION:
                return getFieldIDForExpression();
            case Features.FIELD_ID:
                return getFieldID();
        default:
            throw new RuntimeException("The feature "+featureID+" is not valid.");
        }
    }
    
    // Same mapping as get, since no member here is created lazily.
    protected Object basicGet(int featureID) {
        switch(featureID) {
            case Features.CONFIDENCE:
                return getConfidence();
            case Features.TABLE_ID:
                return getTableID();
            case Features.FIELD_NAME:
                return getFieldName();
            case Features.FIELD_ID_FOR_EXPRESSION:
                return getFieldIDForExpression();
            case Features.FIELD_ID:
                return getFieldID();
        default:
            throw new RuntimeException("The feature "+featureID+" is not valid.");
        }
    }

}
