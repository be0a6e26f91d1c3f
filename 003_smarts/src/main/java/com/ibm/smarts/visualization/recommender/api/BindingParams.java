package com.ibm.smarts.visualization.recommender.api;

/**
 * 
 * Parameters to handle column binding   
 *
 */
public enum BindingParams{
	/**
	 * Keys of the tuning map handed to bindChartElements; the values are doubles.
	 */
	QUANTITY_FEW_THRESHOLD,
	QUANTITY_MODERATE_THRESHOLD,
	CONCEPT_CONFIDENCE_THRESHOLD
}
