package com.ibm.smarts.generic.recommender.api.java.classifiers;

/**
 * A label and the probability a classifier gives it.
 */
public class LabelProbability {
	private final String label;
	private final double probability;

	/**
	 * Immutable; the probability is stored without any range check.
	 */
	public LabelProbability(String label, double probability) {
		this.label = label;
		this.probability = probability;
	}

	public String getLabel() {
		return label;
	}

	public double getProbability() {
		return probability;
	}
}
