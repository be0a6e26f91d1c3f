/*
 * Whether a Metric amount is absolute or a percent of the original.
 */
package com.ibm.smarts.prescriptive.recommender.api;

public enum TargetValueType {
	
	PERCENT,
	COUNT
}
