/*
 * Lists request outcomes, each pairing a fixed numeric code with a readable message;
 * ContentRecommender throws ContentException carrying several of them. Codes 0 to 33 run
 * consecutively, and ERROR uses 100.
 */
package com.ibm.smarts.content.recommender.internal;

public enum SmartsStatus {
	OK(0, "The request was completed successfully"),
	NO_SMARTS_MODULE_SPECIFIED(1, "No smarts module specified"),
	SMARTS_MODULE_NOT_FOUND(2, "Smarts module not found"),
	SMARTS_MODULE_TIMEOUT(3, "Smarts module timeout"),
	JSON_ERROR_IN_INPUT(4, "JSON error in input"),
	RECOMMENDER_TIMEOUT(5, "Timed out generating recommendations"),
	MISSING_REQUIRED_PARAMETERS(6, "One of sourceModuleId, sourceModuleURI or sourceModule must be specified"),
	SMARTS_MODULE_NOT_READY(7, "Smarts module not ready"),
	PRIMARY_TOPIC_MISSING(8, "Primary topic missing"),
	SECONDARY_TOPIC_MISSING(9, "Secondary topic missing"),
	/**
	 * Thrown by isSecondaryStepNeeded when the context has no scope.
	 */
	MISSING_CONTEXT_SCOPE(10, "Missing context scope or context scope's SmartsModule"),
	MISSING_DECISION_TREE(11, "No decision tree found"),
	ERROR_FINDING_KEY_DRIVERS(12, "Unable to find key drivers for content recommendations"),
	/**
	 * Thrown by isSecondaryStepNeeded when the context itself is null.
	 */
	MISSING_CONTEXT(13, "Missing context or context is not defined correctly"),
	FAILED_TO_CONVERT_FILTER(14, "Failed to convert filter type"),
	UNABLE_TO_GET_TOP_BOTTOM(15, "Unable to generate top/bottom content for filter"),
	FIELD_RECOMMENDATION_IS_EMPTY(16, "No field recommendations were found"),
	DATASET_INFO_MISSING(17,"Resolved topic data set info is missing"),
	MISSING_GLOBAL_FILTERS(18,"Global filters are missing"),
	NO_FILTER_COMBINATIONS(19, "No valid filter combinations could be found"),
	DATASET_COLUMN_PAIRS_MISSING(20, "Provided columns are not matching those in the data set"),
	TARGET_COLUMN_MISSING(21, "Target column missing"),
	QUERYABLE_ASSETID_MISSING(22, "Source Module ID  missing, cannot run queries"),
	// Comparison with top quartile
	INAPPOPRIATE_FILTER_FOR_COMPARISON_ANALYSIS(23, "Comparison with top quartile cannot be achieved with the given input filters"),
	MEASURE_COMPARISON_ONLY(24, "For comparison with top quartile, we only support the comparison of a measure"),
	QUARTILE_ERROR(25, "Attempted comparison with top quartile, but no values were returned."),
	NO_COMPARISON_BASIS(26, "Comparison with quartile shows that the given value is already at the extreme end, with no basis for comparison."),
	UNSUPPORTED_QUALIFIER(27, "We don't know how to answer that 'Why' question"),
	// End comparison with top quartile
	INVALID_NUM_COMBINATION(28, "Number of combinations found are invalid"),
	/**
	 * Thrown during topic validation when a topic id has no column info in the indexed module.
	 */
	MISSING_INDEXED_COLUMN_INFO(29, "topic scope column info not found in indexed smarts module"),
	PRESCRIPTIVE_ERROR(30, "We encountered an error trying prescribe a solution to your question"),
	PRESCRIPTION_GOAL_MISSING(31, "The prescription request is missing its goal or the metric type of the goal"),
	/**
	 * recommendIRs throws this only when every recorded failure carries it and no content was
	 * produced.
	 */
	NO_RELATED_COMBINATIONS(32, "No suitable measure column was found to create content."),
	/**
	 * recommendIRs throws this when no content was produced and the failures are mixed or absent.
	 */
	GENERAL_NO_COMBINATIONS(33, "No suitable results were found to create content."),
	
	///// Common ////////////
	ERROR(100, "We were unable to process your request due to an unknown error");


	/**
	 * getValue returns the declared code, not the ordinal: ERROR has ordinal 34 but value 100.
	 */
	private final int value;
	private String details;

	/**
	 * Enum constructors run once per constant when the type loads, so each code and message is
	 * fixed from then on.
	 */
	private SmartsStatus(int value, String details) {
		this.value = value;
		this.details = details;
	}

	public int getValue() {
		return value;
	}

	public String getDetails() {
		return details;
	}
}
