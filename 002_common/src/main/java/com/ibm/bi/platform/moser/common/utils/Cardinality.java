package com.ibm.bi.platform.moser.common.utils;

/**
 * An enumerated type for cardinality of a relationship, such as
 * 1:1 or N:1 etc.
 *
 */
public enum Cardinality {
	/**
	 * Reordering these constants changes their ordinal values and their compareTo order.
	 */
	ONE_TO_MANY,
	MANY_TO_ONE,
	ONE_TO_ONE,
	MANY_TO_MANY;
}
