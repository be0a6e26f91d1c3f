package com.ibm.smarts.qa.api;

import java.util.ArrayList;
import java.util.List;

/**
 * Object wrapping the lexical model of the question text 
 * The model itself is defined as a set of interpretation units @see #InterpretationUnit
 * 
 *
 */
public class Interpretation {

	// Score class for internal reference only
    public static class Score {
        public static float NO_MATCH = 0f;
        public static float TRIVAL = 0.1f;
        public static float LOW = 0.1f;
    }

	private final List<InterpretationUnit> units ;
	
	/**
	 * scoring of this interpretation
	 */
	private Score score;
	
	public Interpretation() {
		// Starts empty and mutable, so units can be added through getUnits().
		units = new ArrayList<InterpretationUnit>(); 
	}
	
	/**
	 * Constructor 
	 * 
	 * @param units
	 */
	public Interpretation(List<InterpretationUnit> units) {
		// Keeps the caller's list itself, not a copy, so later changes by either side are shared;
		// a null list is stored as is.
		this.units = units;
	}

	/**
	 * @return scoring
	 */
	public Score getScore() {
		return score;
	}
	/**
	 * 
	 * @param score
	 */
	public void setScore(Score score) {
		this.score = score;
	}
	
	/**
	 * 
	 * @return interpretation units in the interpretation
	 */
	public List<InterpretationUnit> getUnits() {
		return units;
	}
	
	
	@Override
	public String toString() {
		// Score has no toString of its own, so the score prints as an object identity, or "null"
		// when unset.
		return "Interpretation [score=" + score + ", units=" + units + "]";
	}

}
