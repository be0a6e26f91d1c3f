package com.ibm.smarts.fields.recommender.core.exceptions;

import com.ibm.smarts.fields.recommender.api.RecommendationStatus;

/**
 * Base exception class for IFR.
 */
public class IFRException extends RuntimeException {
	/** SUID.*/
	private static final long serialVersionUID = 2955599293477132764L;
	/** Recommendation status.*/
	protected final RecommendationStatus errorStatus;
	
	/**
	 * Creates the exception with the message of the given status.
	 */
	public IFRException(RecommendationStatus errStatus) {
		// The message comes from the status, so a null status fails here before the field is set.
		super(errStatus.getMessage());
		this.errorStatus = errStatus;
	}
	
	/**
	 * Creates the exception with the message of the given status and a cause.
	 */
	public IFRException(RecommendationStatus errStatus, Throwable cause) {
		super(errStatus.getMessage(), cause);
		this.errorStatus = errStatus;
	}
	
	/**
	 * Creates the exception with a custom message and a cause.
	 */
	public IFRException(RecommendationStatus errStatus, String errorMsg, Throwable cause) {
		// The custom message replaces the status message; the status is still kept for
		// getErrorStatus.
		super(errorMsg, cause);
		this.errorStatus = errStatus;
	}

	/**		
	 * Returns error status.
	 *
	 * @return the error status.
	 */
	public RecommendationStatus getErrorStatus() {
		return this.errorStatus;
	}	
}
