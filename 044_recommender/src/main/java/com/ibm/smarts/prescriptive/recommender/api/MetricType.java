/*
 * Direction of a change; also decides whether the search maximizes or minimizes.
 */
package com.ibm.smarts.prescriptive.recommender.api;

public enum MetricType {

	INCREASE,
	DECREASE
}
