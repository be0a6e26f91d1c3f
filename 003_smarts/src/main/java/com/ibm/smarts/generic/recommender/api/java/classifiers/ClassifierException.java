package com.ibm.smarts.generic.recommender.api.java.classifiers;

/**
 * Raised when a classifier cannot be made, trained or asked for a classification.
 */
public class ClassifierException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * Carries only a message; there is no cause to chain.
	 */
	public ClassifierException(String message) {
		super(message);
	}
}
