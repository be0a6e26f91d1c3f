/*
 * Requirement strength, from mandatory through preferred to any.
 */
package com.ibm.smarts.visualization.recommender.internal.charts;

public enum Requirment {
	MUST,
	PREFERED,
	MUST_NOT,
	PREFERED_NOT,
	ANY;
}
