/*
 * Pairs each recommendation outcome with a status code and a message.
 * ExploreRelatedVisualizationsApiImpl passes INVALID_REQUEST and INTERNAL_ERROR to its
 * error-response builders.
 */
package com.ibm.smarts.explore.rest.handlers;

public enum RecommendationStatus {
	/**
	 * Completed outcomes use codes in the 20s, invalid or unsupported input uses the 40s, and the
	 * internal error uses 50.
	 */
	COMPLETED ("Smarts-IFR-20", "completed"), //$NON-NLS-1$
	COMPLETED_WITH_WARNING ("Smarts-IFR-21", "No influencers for unsupported data source"), //$NON-NLS-1$ 
	INVALID_SMARTSMODULE_URI ("Smarts-IFR-40", "Unable to locate the smartModule using the URI"), //$NON-NLS-1$
	INVALID_SMARTSMODULE_JSON ("Smarts-IFR-41", "Invalid JSON for a smarts module"), //$NON-NLS-1$
	INVALID_MISSING_SMARTSMODULE ("Smarts-IFR-45", "Missing SmartsModule"), //$NON-NLS-1$
	INVALID_REQUEST ("Smarts-IFR-47", "Invalid Request JSON input"), //$NON-NLS-1$
	INVALID_MODULE_ID ("Smarts-IFR-48", "Unable to locate the smartModule using the module id"), //$NON-NLS-1$
	UNSUPPORTED_SOURCE_TYPE ("Smarts-IFR-49", "Unsupported source module type"), //$NON-NLS-1$
	INTERNAL_ERROR ("Smarts-IFR-50", "Recommender internal error"); //$NON-NLS-1$
	
	String statusCode;
	String message;
	
	RecommendationStatus(String statusCode, String message) {
		this.statusCode = statusCode;
		this.message = message;
	}
	
	public String getStatusCode() {
		return statusCode;
	}
	
	public String getMessage() {
		return message;
	}
	
}
