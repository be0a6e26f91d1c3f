/*
 * Builds the five heatmap descriptors this package contributes, as new instances on each call.
 */
package com.ibm.smarts.visualization.recommender.model.charts.extensions;

import com.ibm.smarts.visualization.recommender.api.IChartDescriptor;

import java.util.Arrays;
import java.util.List;

public class ModelChartDescriptorsFactory {

	private ModelChartDescriptorsFactory() {
	}

	/**
	 * Arrays.asList gives a fixed-size list: callers may replace entries but not add or remove
	 * them.
	 */
	public static List<IChartDescriptor> createModelChartDescriptorsExtensions() {
		return Arrays.asList(new HeatmapNumericColor(), new HeatmapCategoricalColor(),
				new HeatmapNumericColorPoints(), new HeatmapWithSize(), new HeatmapCategoricalColorPoints());
	}

}
