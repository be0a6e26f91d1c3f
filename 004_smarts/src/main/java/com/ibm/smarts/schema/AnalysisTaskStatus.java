/*
 * Records a task's outcome for XML binding: a success flag plus lists of error, warning and
 * data-source exception messages. The getters create the lists lazily, while basicGet returns them
 * as stored, possibly null. Feature id 115 is the flag and is written through set; ids 116, 117
 * and 114 are the lists and are replaced through setList.
 */
package com.ibm.smarts.schema;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "analysisTaskStatus", propOrder = {
	"success",
	"errors",
	"warnings",
	"dataSourceException"
})
public class AnalysisTaskStatus extends SmartsObject {
	// Primitive, so an object whose flag was never set reads as false.
	protected boolean success;

	protected List<String> errors;

	protected List<String> warnings;

	protected List<String> dataSourceException;
	
	public boolean isSuccess() {
		return success;
	}
	
	public void setSuccess(boolean value) {
		success = value;
	}

	// Returns the stored list, creating an empty one first if needed, so messages can be added
	// directly.
	public List<String> getErrors() {
		if (errors == null) {
			errors = new ArrayList<String>();
		}
		return errors;
	}

	public List<String> getWarnings() {
		if (warnings == null) {
			warnings = new ArrayList<String>();
		}
		return warnings;
	}

	public List<String> getDataSourceException() {
		if (dataSourceException == null) {
			dataSourceException = new ArrayList<String>();
		}
		return dataSourceException;
	}

	protected List<String> basicGetErrors() {
		return errors;
	}

	protected List<String> basicGetWarnings() {
		return warnings;
	}

	protected List<String> basicGetDataSourceException() {
		return dataSourceException;
	}

	protected String getObjectType() {
		return "AnalysisTaskStatus";
	}

	protected List<FeatureObject> getFeatureList(ObjectFactory factory) {
		List<FeatureObject> featureList;
		
		featureList = new ArrayList<FeatureObject>();

		Class<?> clazz;
		
		clazz = null;
		featureList.add(createFeature(false, false, false, 115, "success", clazz));
		
		clazz = null;
		// The string lists carry no element class, unlike the object lists in other classes, so
		// their class argument stays null with or without a factory.
		featureList.add(createFeature(true, false, false, 116, "errors", clazz));
		
		clazz = null;
		featureList.add(createFeature(true, false, false, 117, "warnings", clazz));

		clazz = null;
		featureList.add(createFeature(true, false, false, 114, "dataSourceException", clazz));
		
		featureList.addAll(super.getFeatureList(factory));

		return featureList;
	}

	protected void set(int featureID, Object value) {
		switch (featureID) {
			case 115:
				// Needs a non-null Boolean, because null fails on unboxing.
				setSuccess((Boolean)value);
				return;
		}
		
		throw new RuntimeException("The feature " + featureID + " is not valid.");		
	}
	
	@SuppressWarnings("unchecked")
	protected void setList(int featureID, Object value) {
		switch (featureID) {
			case 116:
				// The given list is stored as is, replacing any earlier list and its messages.
				errors = (List<String>)value;
				return;
			case 117:
				warnings = (List<String>)value;
				return;
			case 114:
				dataSourceException = (List<String>)value;
				return;
		}
		
		throw new RuntimeException("The feature " + featureID + " is not valid.");		
	}

	protected Object get(int featureID) {
		switch (featureID) {
			case 115:
				// The flag is returned boxed as a Boolean.
				return isSuccess();
			case 116:
				return getErrors();
			case 117:
				return getWarnings();
			case 114:
				return getDataSourceException();
		}
		
		throw new RuntimeException("The feature " + featureID + " is not valid.");		
	}

	protected Object basicGet(int featureID) {
		switch (featureID) {
			case 115:
				return isSuccess();
			case 116:
				// Returns null for a list that was never created or set, where get would create an
				// empty one.
				return basicGetErrors();
			case 117:
				return basicGetWarnings();
			case 114:
				return basicGetDataSourceException();
		}
		
		throw new RuntimeException("The feature " + featureID + " is not valid.");		
	}
}
