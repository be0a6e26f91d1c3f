/*
 * Holds one analysis task for XML binding: id, name, description, elapsed time and a nested status
 * object, written in that order. Like the other schema classes, it also exposes each field through
 * a numeric feature id. getFeatureList describes the features, and set, get and basicGet dispatch
 * on them. No field is a list, so all five features go through set, and basicGet returns the same
 * values as get.
 */
package com.ibm.smarts.schema;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "analysisTask", propOrder = {
	"id",
	"name",
	"description",
	"elapsedTime",
	"status",
})
public class AnalysisTask extends SmartsObject {
	@XmlElement(required = true)
	protected String id;

	@XmlElement(required = true)
	protected String name;
	
	@XmlElement(required = true)
	protected String description;
	
	// Primitive, so it reads 0 until set, and it is not marked required for XML.
	protected long elapsedTime;
	
	@XmlElement(required = true)
	protected AnalysisTaskStatus status;
	
	public String getId() {
		return id;
	}
	
	public void setId(String value) {
		id = value;
	}

	public String getName() {
		return name;
	}
	
	public void setName(String value) {
		name = value;
	}
	
	public String getDescription() {
		return description;
	}
	
	public void setDescription(String value) {
		description = value;
	}

	public long getElapsedTime() {
		return elapsedTime;
	}
	
	public void setElapsedTime(long value) {
		elapsedTime = value;
	}

	public AnalysisTaskStatus getStatus() {
		return status;
	}
	
	public void setStatus(AnalysisTaskStatus value) {
		status = value;
	}

	protected String getObjectType() {
		return "AnalysisTask";
	}

	// Ids 111, 29 and 109 match the same names in AnalysisPhase and BaseObject; 118 and 86 appear
	// only here.
	protected List<FeatureObject> getFeatureList(ObjectFactory factory) {
		List<FeatureObject> featureList;
		
		featureList = new ArrayList<FeatureObject>();

		Class<?> clazz;

		clazz = null;
		featureList.add(createFeature(false, false, false, 111, "id", clazz));
		
		clazz = null;
		featureList.add(createFeature(false, false, false, 29, "name", clazz));
		
		clazz = null;
		featureList.add(createFeature(false, false, false, 109, "description", clazz));
		
		clazz = null;
		featureList.add(createFeature(false, false, false, 118, "elapsedTime", clazz));

		clazz = null;
		// A sample status object from the factory supplies its runtime class; without a factory
		// the class is null.
		if (factory != null) {
			clazz = factory.createAnalysisTaskStatus().getClass();
		}
		featureList.add(createFeature(false, false, true, 86, "status", clazz));

		featureList.addAll(super.getFeatureList(factory));

		return featureList;
	}

	protected void set(int featureID, Object value) {
		switch (featureID) {
			case 111:
				setId((String)value);
				return;
			case 29:
				setName((String)value);
				return;
			case 109:
				setDescription((String)value);
				return;
			case 118:
				// The value must be a non-null Long because it is unboxed into the primitive
				// field: null throws NullPointerException and an Integer throws
				// ClassCastException.
				setElapsedTime((Long)value);
				return;
			case 86:
				setStatus((AnalysisTaskStatus)value);
				return;
		}
		
		throw new RuntimeException("The feature " + featureID + " is not valid.");		
	}

	protected Object get(int featureID) {
		switch (featureID) {
			case 111:
				return getId();
			case 29:
				return getName();
			case 109:
				return getDescription();
			case 118:
				// The long is autoboxed to a Long, the type that set expects back.
				return getElapsedTime();
			case 86:
				return getStatus();
		}
		
		throw new RuntimeException("The feature " + featureID + " is not valid.");		
	}

	protected Object basicGet(int featureID) {
		switch (featureID) {
			case 111:
				return getId();
			case 29:
				return getName();
			case 109:
				return getDescription();
			case 118:
				return getElapsedTime();
			case 86:
				return getStatus();
		}
		
		throw new RuntimeException("The feature " + featureID + " is not valid.");		
	}
}
