/*
 * Matching modes used when filter conditions compare text values.
 */
package com.ibm.smarts.common.modifiers;

public enum CategoricalFilterCondition {
	EQUALS,
	CONTAINS,
	BEGINS_WITH,
	ENDS_WITH;
}
