package com.ibm.smarts.schema;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class for the model objects; subclasses describe their fields as numbered features so
 * generic code can read, write and clone them without reflection.
 */
public class SmartsObject implements Cloneable {

	/**
	 * Returns the object type.
	 *
	 * @return Object type.
	 */
	protected String getObjectType() {
		return SmartsObjectTypes.SMARTS_OBJECT;
	}

	/**
	 * Returns a list of feature objects.
	 *
	 * @param factory Object factory for creating model objects.
	 * @return List of feature objects.
	 */
	protected List<FeatureObject> getFeatureList(ObjectFactory factory) {
		// No features at this level; subclasses prepend their own and append this list.
		return new ArrayList<FeatureObject>();
	}

	/**
	 * Sets the value associated with a feature.
	 *
	 * @param featureID Feature ID.
	 * @param value     Feature value.
	 */
	protected void set(int featureID, Object value) {
		// Every ID reaching this level is unknown, so it always throws.
		switch (featureID) {
			default:
				throw new RuntimeException("The feature " + featureID + " is not valid.");
		}
	}

	/**
	 * Sets the list associated with a feature.
	 *
	 * @param featureID Feature ID.
	 * @param value     Feature value.
	 */
	protected void setList(int featureID, Object value) {
		switch (featureID) {
			default:
				throw new RuntimeException("The feature " + featureID + " is not valid.");
		}
	}

	/**
	 * Gets the value associated with a feature.
	 *
	 * @param featureID Feature ID.
	 * @return Feature value.
	 */
	protected Object get(int featureID) {
		switch (featureID) {
			default:
				throw new RuntimeException("The feature " + featureID + " is not valid.");
		}
	}

	/**
	 * Gets the value associated with a feature without lazily creating lists.
	 *
	 * @param featureID Feature ID.
	 * @return Feature value.
	 */
	protected Object basicGet(int featureID) {
		switch (featureID) {
			default:
				throw new RuntimeException("The feature " + featureID + " is not valid.");
		}
	}

	/**
	 * Creates a feature object.
	 *
	 * @param isList Indicate whether the feature is list.
	 * @param isEnum Indicate whether the feature is enumeration.
	 * @param isModelledObjList Indicate whether the feature is a list of model objects.
	 * @param featureID Feature ID.
	 * @param featureName Feature Name.
	 * @param featureClass Feature Class.
	 * @return Feature object.
	 */
	protected FeatureObject createFeature(boolean isList, boolean isEnum, boolean isModelledObjList, int featureID, String featureName, Class<?> featureClass) {
		FeatureObject feature = new FeatureObject();
		feature.setType(featureClass);
		feature.setFeatureID(featureID);
		feature.setIsList(isList);
		feature.setIsEnum(isEnum);
		feature.setIsModelledObjList(isModelledObjList);
		feature.setFeatureName(featureName);
		return feature;
	}

	/**
	 * Gets a feature ID by a feature name.
	 *
	 * @param featureName Feature name.
	 * @return Feature ID
	 */
	protected int getFeatureID(String featureName) {
		// Called with a null factory, so feature classes for modelled objects are null here.
		List<FeatureObject> featureList = this.getFeatureList(null);
		// Returns 0 when no feature has the given name, so 0 must not be a real feature ID if
		// callers are to tell a miss apart.
		int featureID = 0;
		for (int i = 0; i < featureList.size(); i++) {
			FeatureObject feature = featureList.get(i);
			if (feature.getFeatureName().equals(featureName)) {
				featureID = feature.getFeatureID();
				break;
			}
		}
		return featureID;
	}

	/**
	 * Gets a feature name by a feature ID.
	 *
	 * @param featureID Feature ID.
	 * @return Feature name.
	 */
	protected String getFeatureName(int featureID) {
		List<FeatureObject> featureList = this.getFeatureList(null);
		// Stays null when no feature has the given ID.
		String featureName = null;
		for (int i = 0; i < featureList.size(); i++) {
			FeatureObject feature = featureList.get(i);
			if (feature.getFeatureID() == featureID) {
				featureName = feature.getFeatureName();
				break;
			}
		}
		return featureName;
	}

	/**
	 * This implementation covers single as well as list features.<br>
	 * It first calls the superclass Object.clone() method.
	 * Then for list features ArrayList.clone() is called, which
	 * returns a shallow copy.
	 * In the case of a list of model objects the list elements are
	 * cloned one by one; such lists are marked by the attribute
	 * <code>isModelledObjList</code> of <code>FeatureObject</code>.
	 * Single model object features are cloned as well.
	 *
	 * @return The cloned object.
	 * @throws CloneNotSupportedException Exception.
	 */
	public Object clone() throws CloneNotSupportedException {
		// Object.clone copies the fields shallowly; the loop below then replaces list and
		// model-object fields with copies so the clone shares no mutable state with the original.
		SmartsObject cloned = (SmartsObject) super.clone();
		List<FeatureObject> featureList = getFeatureList(null);
		for (int i = 0; i < featureList.size(); i++) {
			FeatureObject feature = featureList.get(i);

			String featureName = feature.getFeatureName();
			// featureName is renamed here but not read afterwards in this method.
			if ("clazz".equals(featureName)) featureName = "class";
			else if ("dbFunction".equals(featureName)) featureName = "function";

			// basicGet avoids creating empty lists on the original; absent lists stay null in the
			// clone too.
			Object obj = basicGet(feature.getFeatureID());

			if (obj != null) {
				if (feature.getIsList()) {
					// Assumes the list is an ArrayList; any other List implementation fails this
					// cast.
					Object clonedObj = ((ArrayList<Object>) obj).clone();
					cloned.setList(feature.getFeatureID(), clonedObj);
					if (feature.getIsModelledObjList()) {
						ArrayList<Object> fieldList = (ArrayList<Object>) obj;
						ArrayList<Object> cloneObjList = (ArrayList<Object>) clonedObj;
						// The shallow copy is emptied and refilled with cloned elements; null
						// elements are dropped, so the cloned list can be shorter than the
						// original.
						cloneObjList.clear();
						for (int j = 0; j < fieldList.size(); j++) {
							SmartsObject field = (SmartsObject) fieldList.get(j);
							if (field != null) {
								SmartsObject clonedField = (SmartsObject) field.clone();
								cloneObjList.add(clonedField);
							}
						}
					}
				} else if (obj instanceof SmartsObject) {
					Object clonedObj = ((SmartsObject) obj).clone();
					cloned.set(feature.getFeatureID(), clonedObj);
				}
			}
		}
		return cloned;
	}
}
