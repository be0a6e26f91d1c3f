package com.ibm.smarts.visualization.recommender.api;

import com.ibm.smarts.visualization.recommender.internal.charts.ChartElementType;

import java.util.Collections;
import java.util.List;

/**
 * 
 * This interface should be implemented by modules wanting to provide custom chart element types
 * i.e. new element slots and new element concepts
 *
 */
public interface IChartElementTypesProvider {
	
	/**
	 * Get the list of custom Chart Element Types provided by this module
	 */
	default List<ChartElementType> getCustomChartElementTypes() {
		// Returns an immutable empty list, so callers must not add to it.
		return Collections.<ChartElementType>emptyList();
	}

}
