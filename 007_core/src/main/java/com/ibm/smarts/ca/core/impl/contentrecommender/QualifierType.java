/*
 * Lists the seven qualifier constants a PrescriptionRequest carries in its qualifier field.
 */
package com.ibm.smarts.ca.core.impl.contentrecommender;

public enum QualifierType {
	HIGH,
	LOW,
	GOOD,
	BAD,
	DECREASING,
	INCREASING,
	FLAT
}
