/*
 * Says whether a Metric's targetValue is read as a PERCENT or a COUNT.
 */
package com.ibm.smarts.ca.core.impl.contentrecommender;

public enum TargetValueType {
	PERCENT,
	COUNT
}
