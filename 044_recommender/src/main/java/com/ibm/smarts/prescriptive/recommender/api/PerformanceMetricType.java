/*
 * Kinds of performance metric a goal specification can carry.
 */
package com.ibm.smarts.prescriptive.recommender.api;

public enum PerformanceMetricType {
	TIME,
	ACCURACY
}
