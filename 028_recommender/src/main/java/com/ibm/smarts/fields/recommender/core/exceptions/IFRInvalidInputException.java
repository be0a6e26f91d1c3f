package com.ibm.smarts.fields.recommender.core.exceptions;

import com.ibm.smarts.fields.recommender.api.RecommendationStatus;

/**
 * This exception is thrown when request contains invalid input.
 */
public class IFRInvalidInputException extends IFRException {
	/** SUID.*/
	private static final long serialVersionUID = -5518610549432245251L;

	/**
	 * Creates the exception with the message of the given status.
	 */
	public IFRInvalidInputException(RecommendationStatus errStatus) {
		// Subclass only to let callers tell input errors apart from server errors by type; the
		// status is carried unchanged.
		super(errStatus);
	}

	/**
	 * Creates the exception with the message of the given status and a cause.
	 */
	public IFRInvalidInputException(RecommendationStatus errStatus, Throwable cause) {
		super(errStatus, cause);
	}

	/**
	 * Creates the exception with a custom message and a cause.
	 */
	public IFRInvalidInputException(RecommendationStatus errStatus, String errorMsg, Throwable cause) {
		super(errStatus, errorMsg, cause);
	}
}
