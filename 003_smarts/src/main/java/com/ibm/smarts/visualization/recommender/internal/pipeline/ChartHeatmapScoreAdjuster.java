/*
 * Lowers the score of charts labelled exactly "Heatmap" by a fixed penalty when any feature has a
 * FEW quantity; all other charts pass unchanged.
 */
package com.ibm.smarts.visualization.recommender.internal.pipeline;

import com.ibm.smarts.recommenders.core.utils.Pair;
import com.ibm.smarts.visualization.recommender.api.VisualizationParameters;
import com.ibm.smarts.visualization.recommender.internal.RecommendedVisualization;
import com.ibm.smarts.visualization.recommender.internal.charts.Quantity;

import java.util.stream.Stream;

public class ChartHeatmapScoreAdjuster implements ChartProcessor {
	
	private static final double HEATMAP_FEW_SCORE_PENALTY = .1;
	private static final String HEATMAP = "Heatmap";

	@Override
	public Pair<Stream<RecommendedVisualization>, VisualizationParameters> apply(
	        Pair<Stream<RecommendedVisualization>, VisualizationParameters> pair) {
		return new Pair<>(pair.getLeft().map(c -> {
			// Lower the heatmap score when any of its features has a 'few' quantity.
			if (c.getLabel().equals(HEATMAP) &&
				c.getFeatures()
				.stream()
				.anyMatch(f -> f.getQuantity() == Quantity.FEW)) {
				// No floor is applied, so a Heatmap scoring 0.05 ends at about -0.05; the label
				// match is case-sensitive, so "heatmap" is never penalised.
				c.setScore(c.getScore() - HEATMAP_FEW_SCORE_PENALTY);
			}
			return c;
		}), pair.getRight());

	}

}
