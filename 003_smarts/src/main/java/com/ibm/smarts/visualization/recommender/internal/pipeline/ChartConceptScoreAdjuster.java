/*
 * Raises the score of every chart that has concepts by a fixed boost, capped at 1.0; other charts
 * and the parameters pass through untouched.
 */
package com.ibm.smarts.visualization.recommender.internal.pipeline;

import com.ibm.smarts.recommenders.core.utils.Pair;
import com.ibm.smarts.visualization.recommender.api.VisualizationParameters;
import com.ibm.smarts.visualization.recommender.internal.RecommendedVisualization;

import java.util.stream.Stream;

public class ChartConceptScoreAdjuster implements ChartProcessor {
	private final static double CHART_WITH_CONCEPT_SCORE_BOOST = .2;

	@Override
	public Pair<Stream<RecommendedVisualization>, VisualizationParameters> apply(
	        Pair<Stream<RecommendedVisualization>, VisualizationParameters> pair) {
		return new Pair<>(pair.getLeft().map(c -> {
			if (c.hasConcepts()) {
				double booestedScore = c.getScore() + CHART_WITH_CONCEPT_SCORE_BOOST;
				// Example: a score of 0.9 becomes 1.1 after the boost and is stored as 1.0, while
				// 0.5 becomes 0.7.
				c.setScore(booestedScore > 1.0 ? 1.0 : booestedScore);
			}
			return c;
		}), pair.getRight());

	}

}
