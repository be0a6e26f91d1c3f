package com.ibm.smarts.generic.recommender.api.java.classifiers;

/**
 * Raised when the descriptor that comes with a training set cannot be read, or does not
 * describe the training set.
 */
public class DatasetFeatureDescriptorException extends Exception {
	private static final long serialVersionUID = 1L;

	public DatasetFeatureDescriptorException(String message) {
		super(message);
	}

	/**
	 * Used when the descriptor's JSON cannot be read; the parser's exception stays the cause.
	 */
	public DatasetFeatureDescriptorException(String message, Throwable cause) {
		super(message, cause);
	}
}
