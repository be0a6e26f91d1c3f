package com.ibm.smarts.fields.recommender.core.exceptions;

import com.ibm.smarts.fields.recommender.api.RecommendationStatus;

/**
 * Indicates a problem that is caused by the server.
 */
public class IFRServerException extends IFRException {
	/** SUID.*/
	private static final long serialVersionUID = 698766129965299594L;

	/**
	 * Creates the exception with the message of the given status.
	 */
	public IFRServerException(RecommendationStatus errStatus) {
		// Same constructors as the base class; the type alone marks the failure as server-side.
		super(errStatus);
	}

	/**
	 * Creates the exception with the message of the given status and a cause.
	 */
	public IFRServerException(RecommendationStatus errStatus, Throwable cause) {
		super(errStatus, cause);
	}
	/**
	 * Creates the exception with a custom message and a cause.
	 */
	public IFRServerException(RecommendationStatus errStatus, String errorMsg, Throwable cause) {
		super(errStatus, errorMsg, cause);
	}
}
