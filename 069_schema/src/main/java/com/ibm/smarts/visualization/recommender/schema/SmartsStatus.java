/*
 * Enumerates the status codes passed between the recommender and smarts modules, each with a
 * numeric value and a readable detail message.
 */
package com.ibm.smarts.visualization.recommender.schema;

//Status codes for the messages exchanged between recommender and smarts
public enum SmartsStatus {
	/**
	 * Codes run from 0 through 19 in declaration order, and ERROR stands apart at 100. Changing a
	 * number changes what getValue reports to anything reading these codes.
	 */
	OK(0, "OK"), NO_SMARTS_MODULE_SPECIFIED(1, "No smarts module specified"), 
	SMARTS_MODULE_NOT_FOUND(2, "Smarts module not found"), 
	SMARTS_MODULE_TIMEOUT(3, "Smarts module timeout"), 
	JSON_ERROR_IN_INPUT(4, "JSON error in input"), 
	UNKNOWN_CHART_TYPE(5, "Unknown chart type"), 
	RECOMMENDER_TIMEOUT(6, "Timed out generating recommendations"), 
	MISSING_REQUIRED_PARAMETERS(7, 
			"One of sourceModuleId, sourceModuleURI or sourceModule must be specified"), 
	NO_UNBOUND_COLUMNS(8, "No unbound columns"), 
	INVALID_LEARNING_DIRECTIVE(9, "Invalid learning directive"), 
	INVALID_ACTION_TYPE(10, "Invalid action type"), 
	INVALID_ACTION_PAYLOAD(11, "Invalid action payload"), 
	COLUMNS_NOT_FROM_SAME_OR_JOINED_DATASET(12, 
			"Columns selected are not from the same dataset or joined datasets"), 
	MISSING_ACTION(13, "Action must be specified"), 
	SMARTS_MODULE_NOT_READY(14, "Smarts module not ready"), 
	NO_COLUMNS(15, "No columns"), 
	INVALID_BINDING(16, "Invalid binding"), 
	INVALID_GETCHARTINFO(17, "Invalid getChartInfo Request"), 
	INVALID_COLUMN(18, "Invalid column"),
	INVALID_INCLUSION_EXCLUSION_CHART_LISTS(19, "Invalid Inclusion/exclusion charts list combination"), 	
    ERROR(100, "Error");
	private final int	value;
	/**
	 * Unlike value, details can change, and each constant exists only once per class loader. A
	 * change made through setDetails is therefore seen by every later user of that constant.
	 */
	private String		details;

	private SmartsStatus(final int value, final String details) {
		this.value = value;
		this.details = details;
	}

	public int getValue() {
		return this.value;
	}

	public String getDetails() {
		return this.details;
	}

	/**
	 * Protected access on an enum lets code in the same package, such as SmartsResult, call this,
	 * but not code outside it.
	 */
	protected void setDetails(final String details) {
		this.details = details;
	}
}
