/*
 * Holds a Clue together with a float score and exposes both through a numeric feature-ID scheme.
 * getFeatureList declares the IDs, and set, get and basicGet dispatch on those same IDs. Any ID
 * not handled here throws a RuntimeException instead of being passed to the superclass.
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
 * Instances of this class pair a {@link Clue} with a score.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "clueHit", propOrder = { "clue", "score" })
public class ClueHit extends SmartsObject {
	@XmlElement(required = true)
	protected Clue clue;
	// A primitive score, so it reads 0.0 until set.
	protected float score;

	public Clue getClue() {
		return clue;
	}

	public void setClue(Clue value) {
		this.clue = value;
	}

	public float getScore() {
		return score;
	}

	public void setScore(float value) {
		this.score = value;
	}

	@Override
	protected String getObjectType() {
		return "ClueHit";
	}

	@Override
	protected List<FeatureObject> getFeatureList(ObjectFactory factory) {
		List<FeatureObject> featureList = new ArrayList<FeatureObject>();
		// Stays null when no factory is passed, so the clue feature is then registered without a
		// concrete class.
		Class<?> clazz = null;
		if (factory != null)
			clazz = factory.createClue().getClass();
		// Feature IDs 152 and 87 must match the switch cases below, or generic access fails at
		// runtime.
		featureList.add(createFeature(false, false, true, 152, "clue", clazz));
		featureList.add(createFeature(false, false, false, 87, "score", null));
		featureList.addAll(super.getFeatureList(factory));
		return featureList;
	}

	@Override
	protected void set(int featureID, Object value) {
		switch (featureID) {
		case 87:
			// A null value throws NullPointerException when the Float is unboxed.
			setScore((Float) value);
			break;
		case 152:
			setClue((Clue) value);
			break;
		default:
			throw new RuntimeException("The feature " + featureID + " is not valid.");
		}
	}

	@Override
	protected Object get(int featureID) {
		switch (featureID) {
		case 87:
			// The primitive score is returned boxed as a Float.
			return getScore();
		case 152:
			return getClue();
		default:
			throw new RuntimeException("The feature " + featureID + " is not valid.");
		}
	}

	@Override
	protected Object basicGet(int featureID) {
		switch (featureID) {
		case 87:
			return getScore();
		case 152:
			return getClue();
		default:
			throw new RuntimeException("The feature " + featureID + " is not valid.");
		}
	}

}
