/*
 * Keeps every chart but rescores Scatter and Bubble charts whose features are all measures with a
 * non-NONE aggregation, setting the score just below the descriptor's minimum chart score; other
 * charts pass unchanged.
 */
package com.ibm.smarts.visualization.recommender.internal.pipeline;

import com.ibm.smarts.recommenders.core.utils.Pair;
import com.ibm.smarts.recommenders.core.utils.VisRecommenderUtils;
import com.ibm.smarts.schema.AggregationType;
import com.ibm.smarts.visualization.recommender.api.BasicType;
import com.ibm.smarts.visualization.recommender.api.VisualizationParameters;
import com.ibm.smarts.visualization.recommender.internal.RecommendedVisualization;

import java.util.Arrays;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Stream;

public class ScatterBubbleChartFilter implements ChartProcessor {

    private static final List<String> SINGLE_DOT_CHARTS = Arrays.asList("Scatter", "Bubble");
    private static final double SCORE_PENALTY = .01;

    @Override
    public Pair<Stream<RecommendedVisualization>, VisualizationParameters> apply(Pair<Stream<RecommendedVisualization>, VisualizationParameters> pair) {
        
        Function<RecommendedVisualization, RecommendedVisualization> updateScore = (rec) -> {

            if (SINGLE_DOT_CHARTS.contains(rec.getLabel())) {
                // penalize when every feature is a measure aggregated with something other than NONE
                boolean chartToPenalize = rec.getFeatures()
                        .stream()
                        .allMatch(f -> f.getFeatureType().equals(BasicType.MEASURE) && !VisRecommenderUtils.getAggregationForColumn(f.getColumn(), pair.getRight().getAggregationMap()).equals(AggregationType.NONE));

                if (chartToPenalize) {
                    // Example: a minimum chart score of 0.4 gives 0.39, just under that minimum,
                    // so a ChartScoreFilter built with the same minimum would drop the chart.
                    rec.setScore(rec.getChartDescriptor().getHighLevelDescriptor().getMinChartScore() - SCORE_PENALTY);
                }
            }
            return rec;
        };
        
        return new Pair<>(pair.getLeft().map(updateScore), pair.getRight());
    }

}
