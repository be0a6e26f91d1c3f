/*
 * Holds the tables an analysis includes and excludes, both as lists of InScopeTable, for XML
 * binding; only the in-scope list is marked required. The same two lists are reachable by feature
 * ids 50 and 51: get creates a missing list, basicGet returns it as stored, and setList replaces
 * it. set accepts no id at all, since neither field is a scalar.
 */
package com.ibm.smarts.schema;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "analysisScope", propOrder = {
	"inScopeTables",
	"outScopeTables"	
})
public class AnalysisScope extends SmartsObject {
	@XmlElement(required = true)
	protected List<InScopeTable> inScopeTables;

	protected List<InScopeTable> outScopeTables;

	// Lazily creates the list so callers can add to it directly; basicGetInScopeTables returns
	// null in that case instead.
	public List<InScopeTable> getInScopeTables() {
		if (inScopeTables == null) {
			inScopeTables = new ArrayList<InScopeTable>();
		}
		return inScopeTables;
	}
	
	public List<InScopeTable> getOutScopeTables() {
		if (outScopeTables == null) {
			outScopeTables = new ArrayList<InScopeTable>();
		}
		return outScopeTables;
	}

	protected List<InScopeTable> basicGetInScopeTables() {
		return inScopeTables;
	}

	protected List<InScopeTable> basicGetOutScopeTables() {
		return outScopeTables;
	}

	protected String getObjectType() {
		return "AnalysisScope";
	}

	protected List<FeatureObject> getFeatureList(ObjectFactory factory) {
		List<FeatureObject> featureList;
		
		featureList = new ArrayList<FeatureObject>();

		Class<?> clazz;
		

		clazz = null;
		if (factory != null) {
			clazz = factory.createInScopeTable().getClass();
		}
		featureList.add(createFeature(true, false, true, 50, "inScopeTables", clazz));
		
		clazz = null;
		// Both features use the InScopeTable class, so the factory is asked for a sample one again
		// here.
		if (factory != null) {
			clazz = factory.createInScopeTable().getClass();
		}
		featureList.add(createFeature(true, false, true, 51, "outScopeTables", clazz));

		featureList.addAll(super.getFeatureList(factory));

		return featureList;
	}

	protected void set(int featureID, Object value) {
		switch (featureID) {
		}
		
		// With an empty switch, every call reaches this throw; list features must be set through
		// setList.
		throw new RuntimeException("The feature " + featureID + " is not valid.");		
	}

	@SuppressWarnings("unchecked")
	protected void setList(int featureID, Object value) {
		switch (featureID) {
			case 50:
				// Stores the given list itself, so later changes the caller makes to it show in
				// this object.
				inScopeTables = (List<InScopeTable>)value;
				return;
			case 51:
				outScopeTables = (List<InScopeTable>)value;
				return;
		}
		
		throw new RuntimeException("The feature " + featureID + " is not valid.");		
	}

	protected Object get(int featureID) {
		switch (featureID) {
			case 50:
				return getInScopeTables();
			case 51:
				return getOutScopeTables();
		}
		
		throw new RuntimeException("The feature " + featureID + " is not valid.");		
	}

	protected Object basicGet(int featureID) {
		switch (featureID) {
			case 50:
				return basicGetInScopeTables();
			case 51:
				return basicGetOutScopeTables();
		}
		
		throw new RuntimeException("The feature " + featureID + " is not valid.");		
	}
}
