package com.ibm.smarts.visualization.recommender.schema;

/**
 * Kinds of implicit change the recommender may make beyond the requested bindings; NONE permits
 * none of them.
 */
public enum EXTRA_BEHAVIOR {
	/**
	 * No extra behaviors are allowed
	 */
	NONE, 
	
	ALLOW_DUAL_COLUMNS_ADAPTATION,
	
	/**
	 * automatically adds category column
	 */
	ALLOW_EXTRA_CATEGORY, 
	
	/**
	 * Implicit grouping by category
	 */
	ALLOW_AUTO_GROUPING,
	
	/**
	 * A top/bottom filter may be implicitly applied
	 */
	ALLOW_TOP_BOTTOM_FILTER;

}
