/*
 * Sets each chart's rank from the rankings looked up by the chart's label, leaving scores, the set
 * of charts and the parameters unchanged.
 */
package com.ibm.smarts.visualization.recommender.internal.pipeline;

import com.ibm.smarts.recommenders.core.utils.Pair;
import com.ibm.smarts.visualization.recommender.api.VisualizationParameters;
import com.ibm.smarts.visualization.recommender.internal.ChartRankings;
import com.ibm.smarts.visualization.recommender.internal.RecommendedVisualization;

import java.util.stream.Stream;

public class ChartRanker implements ChartProcessor {
	private ChartRankings rankings;

	public ChartRanker(ChartRankings r) {
		this.rankings = r;
	}

	@Override
	public Pair<Stream<RecommendedVisualization>, VisualizationParameters> apply(
	        Pair<Stream<RecommendedVisualization>, VisualizationParameters> pair) {
		return new Pair<>(
		    pair.getLeft().map(c -> {
        		// The rank is set lazily, only when the stream is consumed, so the rankings must
        		// stay usable until then.
        		c.setRank(rankings.getChartRanking(c.getLabel()));			    
		        return c;
		    }), pair.getRight());
	}

}
