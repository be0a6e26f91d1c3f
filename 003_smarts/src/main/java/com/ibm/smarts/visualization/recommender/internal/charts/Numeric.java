/*
 * Marks whether a value is treated as numeric or not.
 */
package com.ibm.smarts.visualization.recommender.internal.charts;

public enum Numeric {
	NONE,
	NUMERIC;
}
