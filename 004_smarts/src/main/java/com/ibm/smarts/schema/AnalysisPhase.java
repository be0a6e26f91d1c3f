/*
 * Holds one analysis phase for XML binding. JAXB reads and writes the fields directly, in
 * propOrder sequence, with the state written as an NMTOKEN and the completed tasks as a nested
 * list. Besides the typed accessors, the class exposes the same fields through numeric feature
 * ids: getFeatureList describes each field with its id, and set, setList, get and basicGet
 * dispatch on that id. Scalar fields go through set, and the task list goes only through setList.
 */
package com.ibm.smarts.schema;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "analysisPhase", propOrder = {
	"id",
	"name",
	"description",
	"analysisState",
	"completedTasks"	
})
public class AnalysisPhase extends SmartsObject {
	@XmlElement(required = true)
	protected String id;

	@XmlElement(required = true)
	protected String name;
	
	@XmlElement(required = true)
	protected String description;
	
	@XmlElement(required = true)
	@XmlSchemaType(name = "NMTOKEN")
	protected AnalysisStateType analysisState;
	
	@XmlElement(required = true)
	protected List<AnalysisTask> completedTasks;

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

	public AnalysisStateType getAnalysisState() {
		return analysisState;
	}
	
	public void setAnalysisState(AnalysisStateType value) {
		analysisState = value;
	}

	// Creates the list on the first call, so callers always get a list they can add to. The
	// returned list is the field itself, so additions show up in this object.
	public List<AnalysisTask> getCompletedTasks() {
		if (completedTasks == null) {
			completedTasks = new ArrayList<AnalysisTask>();
		}
		return completedTasks;
	}

	// Unlike getCompletedTasks, returns null when no list has been created or set, which lets
	// callers tell an absent list from an empty one.
	protected List<AnalysisTask> basicGetCompletedTasks() {
		return completedTasks;
	}

	protected String getObjectType() {
		return "AnalysisPhase";
	}

	// Ids match those used for the same names in AnalysisTask and BaseObject (111 id, 29 name, 109
	// description). In these classes the first flag is true only for list fields, and the third
	// only where the element class comes from the factory.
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
		featureList.add(createFeature(false, true, false, 68, "analysisState", AnalysisStateType.class));
		
		clazz = null;
		// A sample AnalysisTask is created only to learn its runtime class; with a null factory
		// the class stays null.
		if (factory != null) {
			clazz = factory.createAnalysisTask().getClass();
		}
		featureList.add(createFeature(true, false, true, 157, "completedTasks", clazz));

		// This class's features come first, followed by the superclass's.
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
			case 68:
				setAnalysisState((AnalysisStateType)value);
				return;
		}
		
		// Unknown ids throw instead of falling back to the superclass, and so does 157, because
		// the task list is set only through setList.
		throw new RuntimeException("The feature " + featureID + " is not valid.");		
	}

	@SuppressWarnings("unchecked")
	protected void setList(int featureID, Object value) {
		switch (featureID) {
			case 157:
				// Stores the given list itself rather than a copy, replacing any earlier list.
				completedTasks = (List<AnalysisTask>)value;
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
			case 68:
				return getAnalysisState();
			case 157:
				return getCompletedTasks();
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
			case 68:
				return getAnalysisState();
			case 157:
				// This is the only difference from get: the list is returned as stored, possibly
				// null, instead of being created.
				return basicGetCompletedTasks();
		}
		
		throw new RuntimeException("The feature " + featureID + " is not valid.");		
	}
}
