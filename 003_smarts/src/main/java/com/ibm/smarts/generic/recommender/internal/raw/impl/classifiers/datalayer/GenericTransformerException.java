package com.ibm.smarts.generic.recommender.internal.raw.impl.classifiers.datalayer;

/**
 * Raised when a feature vector cannot be turned into the input a trained classifier reads.
 */
public class GenericTransformerException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * Carries only a message, such as the expected and actual count of feature values.
	 */
	public GenericTransformerException(String message) {
		super(message);
	}
}
