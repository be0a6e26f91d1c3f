package com.ibm.smarts.common.modifiers;

/**
 * Tag returned by getType, which drives negate, the down-casts and the JSON "type".
 */
public enum FilterType {
	TOP_BOTTOM,
	INCLUSION_EXCLUSION,
	NUMERIC,
	NUMERICRANGE,
	COMPOSITE,
	GENERIC
}
