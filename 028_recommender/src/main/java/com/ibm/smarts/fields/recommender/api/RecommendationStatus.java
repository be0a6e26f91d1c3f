package com.ibm.smarts.fields.recommender.api;

/**
 * Provides the different status pertaining to a recommendation
 * 
 *
 */
public enum RecommendationStatus {
	/**
	 * Indicates successful completion of the analysis
	 */
	COMPLETED ("Smarts-IFR-20", "completed"),
	/**
	 * Indicates successful completion of the analysis but also has a warning. It is still OK to accept
	 */
	COMPLETED_WITH_WARNING ("Smarts-IFR-21", "No influencers for unsupported data source"),
	/**
	 * Supplied smartsModuleURI is invalid and could not be resolved
	 */
	INVALID_SMARTSMODULE_URI ("Smarts-IFR-40", "Unable to locate the smartModule using the URI"),
	/**
	 * Supplied smartsModule is not a valid {@link SmartsModule} in JSON format
	 */
	INVALID_SMARTSMODULE_JSON ("Smarts-IFR-41", "Invalid JSON for a smarts module"),
	/**
	 * Supplied {@link AnalysisScope} does not represent a valid scope of the given {@link SmartsModule}
	 */
	INVALID_ANALYSIS_SCOPE_TABLE ("Smarts-IFR-42", "Unknown table provided in analysis scope"),
	/**
	 * Supplied {@link AnalysisScope} does not contain valid fieldID not contained in the given {@link SmartsModule}
	 */
	INVALID_ANALYSIS_SCOPE_FIELD ("Smarts-IFR-43", "Unknown field provided in analysis scope"),
	/**
	 * Specified targetFieldID does not exist in the given {@link SmartsModule}
	 */
	INVALID_TARGET_FIELD ("Smarts-IFR-44", "Unknown target field"),
	/**
	 * Supplied request does not have a {@link SmartsModule}
	 */
	INVALID_MISSING_SMARTSMODULE ("Smarts-IFR-45", "Missing SmartsModule"),
	/**
	 * Supplied request does not hold reference to a valid RequestContext
	 */
	INVALID_REQUESTCONTEXT ("Smarts-IFR-46", "Invalid request context"),
	/**
	 * Supplied request is not a valid Request JSON format
	 */
	INVALID_REQUEST ("Smarts-IFR-47", "Invalid Request JSON input"),
	/**
	 * Supplied module id could not be resolved to a smartsModule
	 */
	INVALID_MODULE_ID ("Smarts-IFR-48", "Unable to locate the smartModule using the module id"),
	/**
	 * The sourceModuleType is not supported yet.
	 */
	INVALID_SOURCE_TYPE ("Smarts-IFR-49", "Unsupported source module type"),
	/**
	 * What ever we do not know about. This should be considered fatal
	 */
	INTERNAL_ERROR ("Smarts-IFR-50", "Recommender internal error"),	
	/**
	 * Ontology domain in SmartsModule has invalid data
	 */
	INTERNAL_INVALID_ONTOLOGY_DOMAIN ("Smarts-IFR-51", "Invalid ontology domain in smarts module"),
	/**
	 * DataField stats in SmartsModule has invalid data
	 */
	INTERNAL_INVALID_FIELD_STATS ("Smarts-IFR-52", "Invalid field stats in smarts module"),
	/**
	 * Sample stats in SmartsModule has invalid data
	 */
	INTERNAL_INVALID_SAMPLE_STATS ("Smarts-IFR-53", "Invalid sample stats in smarts module"),
	/**
	 * returned when the module is not a valid {@link IntermediateSmartsModule} in JSON format
	 */
	INVALID_TEMP_MODULE_JSON ("Smarts-IFR-54", "Invalid JSON for module"),
	/**
	 * returned when exception occurs in Shallow builder
	 */
	SHALLOW_BUILDER_EXCEPTION ("Smarts-IFR-ShallowBuilder Exception", "Exception in shallowBuilder");
	
	/**
	 * Code as reported to callers; codes in the 20s mean success, the 40s bad input and the 50s
	 * internal failure, and SHALLOW_BUILDER_EXCEPTION does not follow that pattern.
	 */
	String statusCode;
	/**
	 * Not final: setMessage changes it on the enum constant itself, so the new text is seen by
	 * every user of that constant in the JVM.
	 */
	String message;
	
	RecommendationStatus(String statusCode, String message) {
		this.statusCode = statusCode;
		this.message = message;
	}
	
	public String getStatusCode() {
		return this.statusCode;
	}
	
	public String getMessage() {
		return this.message;
	}
	
	/**
	 * Mutates a shared singleton; concurrent requests that set different messages overwrite each
	 * other.
	 */
	public void setMessage(String message) {
		this.message = message;
	}
}
