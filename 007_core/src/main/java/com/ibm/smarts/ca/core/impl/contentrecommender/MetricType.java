/*
 * Gives the two directions a Metric can take: INCREASE or DECREASE.
 */
package com.ibm.smarts.ca.core.impl.contentrecommender;

public enum MetricType {
	INCREASE,
	DECREASE
}
