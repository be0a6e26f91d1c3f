/*
 * Pipeline stage type: each maps a pair of a chart stream and visualization parameters to a new
 * pair, so stages chain through andThen.
 */
package com.ibm.smarts.visualization.recommender.internal.pipeline;

import com.ibm.smarts.recommenders.core.utils.Pair;
import com.ibm.smarts.visualization.recommender.api.VisualizationParameters;
import com.ibm.smarts.visualization.recommender.internal.RecommendedVisualization;

import java.util.function.UnaryOperator;
import java.util.stream.Stream;

public interface ChartProcessor extends
		UnaryOperator<Pair<Stream<RecommendedVisualization>, VisualizationParameters>> {

}
