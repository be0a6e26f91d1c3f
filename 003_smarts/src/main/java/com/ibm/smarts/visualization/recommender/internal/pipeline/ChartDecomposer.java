/*
 * Expands each chart into one new chart per label the mapper returns for its label, copying score,
 * features, combination id, base filters and aggregation map into each new chart.
 */
package com.ibm.smarts.visualization.recommender.internal.pipeline;

import com.ibm.smarts.recommenders.core.utils.Pair;
import com.ibm.smarts.visualization.recommender.api.VisualizationParameters;
import com.ibm.smarts.visualization.recommender.internal.LabelChartsMapper;
import com.ibm.smarts.visualization.recommender.internal.RecommendedVisualization;

import java.util.stream.Stream;

public class ChartDecomposer implements ChartProcessor {
	final LabelChartsMapper mapper;

	public ChartDecomposer(LabelChartsMapper mapper) {
		this.mapper = mapper;
	}

	@Override
	public Pair<Stream<RecommendedVisualization>, VisualizationParameters> apply(
	        Pair<Stream<RecommendedVisualization>, VisualizationParameters> pair) {
		// Because of flatMap, a label that maps to an empty list removes the chart, and a label
		// mapping to three labels yields three charts.
		return new Pair<>(pair.getLeft()
		    .flatMap(c -> mapper.mapLabel(c.getLabel())
		    		.stream()
		    		.map(l -> new RecommendedVisualization(l, c.getScore(), c.getFeatures(), c.getCombintaionId(), c.getBaseFilterList(), c.getAggregationMap()))),
		    		pair.getRight());
	}



}
