/*
 * Drops charts scoring below a fixed minimum given at construction; the bound is inclusive.
 */
package com.ibm.smarts.visualization.recommender.internal.pipeline;

import com.ibm.smarts.recommenders.core.utils.Pair;
import com.ibm.smarts.visualization.recommender.api.VisualizationParameters;
import com.ibm.smarts.visualization.recommender.internal.RecommendedVisualization;

import java.util.stream.Stream;

public class ChartScoreFilter implements ChartProcessor {
    private double minimum;
    
    public ChartScoreFilter(double min) {
        minimum = min;
    }

    @Override
    public Pair<Stream<RecommendedVisualization>, VisualizationParameters> apply(
            Pair<Stream<RecommendedVisualization>, VisualizationParameters> pair) {
        // With minimum 0.3, a chart scoring exactly 0.3 is kept and one scoring 0.29 is removed.
        return new Pair<>(pair.getLeft().filter(c -> c.getScore() >= minimum), 
                          pair.getRight());
    }

}
