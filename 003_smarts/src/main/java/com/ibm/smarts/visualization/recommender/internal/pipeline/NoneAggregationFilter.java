/*
 * Removes charts that have at least one measure feature whose column aggregation is NONE when the
 * chart's high-level descriptor does not accept NONE aggregation; all other charts pass.
 */
package com.ibm.smarts.visualization.recommender.internal.pipeline;

import com.ibm.smarts.recommenders.core.utils.Pair;
import com.ibm.smarts.recommenders.core.utils.VisRecommenderUtils;
import com.ibm.smarts.schema.AggregationType;
import com.ibm.smarts.visualization.recommender.api.BasicType;
import com.ibm.smarts.visualization.recommender.api.VisualizationParameters;
import com.ibm.smarts.visualization.recommender.internal.RecommendedVisualization;

import java.util.function.Predicate;
import java.util.stream.Stream;

public class NoneAggregationFilter implements ChartProcessor {

    @Override
    public Pair<Stream<RecommendedVisualization>, VisualizationParameters> apply(Pair<Stream<RecommendedVisualization>, VisualizationParameters> pair) {
        
        // The chart descriptor is read only when a NONE measure is found, because the && below
        // short-circuits, so charts without such a measure never touch it.
        Predicate<RecommendedVisualization> validateChartForNoneAggregation = (rec) -> {
            boolean keepChart = true;

            // The aggregation is looked up per column in the chart's own aggregation map, not the
            // one in the parameters.
            boolean measureFeatureWithNoneAggr = rec.getFeatures()
                    .stream()
                    .filter(f -> f.getFeatureType().equals(BasicType.MEASURE))
                    .anyMatch(f -> VisRecommenderUtils.getAggregationForColumn(f.getColumn(), rec.getAggregationMap()).equals(AggregationType.NONE));

            // Removing combination with 'NONE' aggregation
            if (measureFeatureWithNoneAggr && !rec.getChartDescriptor().getHighLevelDescriptor().acceptsNoneAggregation()) {
                keepChart = false;
            }
            return keepChart;
        };
        
        return new Pair<>(pair.getLeft().filter(validateChartForNoneAggregation), pair.getRight());
    }

}
