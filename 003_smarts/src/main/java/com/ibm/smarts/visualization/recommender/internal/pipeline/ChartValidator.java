/*
 * Validates each chart against the model descriptors listed for its label and keeps only results
 * that received a chart descriptor.
 */
package com.ibm.smarts.visualization.recommender.internal.pipeline;

import com.ibm.smarts.recommenders.core.utils.Pair;
import com.ibm.smarts.visualization.recommender.api.VisualizationParameters;
import com.ibm.smarts.visualization.recommender.internal.RecommendedVisualization;
import com.ibm.smarts.visualization.recommender.internal.modeling.ModelChartDescriptor;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

public class ChartValidator implements ChartProcessor {
    /**
     * Maps a chart label to its candidate descriptors; the constructor replaces this initial empty
     * map with the one passed in.
     */
    private Map<String, List<ModelChartDescriptor>> chartDescriptors = new HashMap<>();

    public ChartValidator(Map<String, List<ModelChartDescriptor>> labelsWithDescriptors) {
	    this.chartDescriptors = labelsWithDescriptors;
    }

    @Override
    public Pair<Stream<RecommendedVisualization>, VisualizationParameters> apply(Pair<Stream<RecommendedVisualization>, VisualizationParameters> pair) {
        // A label absent from the map gets an empty list; validateAndSetChartDesc returns a
        // stream, which may hold several charts or none, and the filter drops any left without a
        // descriptor.
        return new Pair<>(pair.getLeft().flatMap(c -> c.validateAndSetChartDesc(chartDescriptors.getOrDefault(c.getLabel(), Collections.emptyList()))).filter(c -> c.getChartDescriptor() != null), pair.getRight());
    }
}
