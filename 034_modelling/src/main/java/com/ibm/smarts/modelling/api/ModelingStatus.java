package com.ibm.smarts.modelling.api;

/**
 * Provides the different status pertaining to a modeling request; codes in the 20s mark completion,
 * 40s request errors, 50 internal failure.
 */
public enum ModelingStatus {
	/**
	 * Indicates successful completion of the proposals
	 */
	COMPLETED ("Smarts-MOD-20", "completed"), //$NON-NLS-1$
	/**
	 * Supplied module id could not be resolved to a module
	 */
	INVALID_MODULE_URI ("Smarts-MOD-40", "Unable to locate the module using the URI"), //$NON-NLS-1$
	/**
	 * What ever we do not know about. This should be considered fatal
	 */
	INTERNAL_ERROR ("Smarts-MOD-50", "Modeling internal error"); //$NON-NLS-1$

	/**
	 * statusCode is the stable value to compare on; message is fixed text held on each constant.
	 */
	private final String statusCode;
	private final String message;

	ModelingStatus(String statusCode, String message) {
		this.statusCode = statusCode;
		this.message = message;
	}

	public String getStatusCode() {
		return this.statusCode;
	}

	public String getMessage() {
		return this.message;
	}
}
