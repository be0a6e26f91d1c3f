package com.ibm.smarts.generic.recommender.api.java.classifiers;

/**
 * Raised when a training set cannot be read, or its rows do not fit its header.
 */
public class DatasetException extends Exception {
	private static final long serialVersionUID = 1L;

	public DatasetException(String message) {
		super(message);
	}

	/**
	 * Keeps the parse or I/O failure as the cause.
	 */
	public DatasetException(String message, Throwable cause) {
		super(message, cause);
	}
}
