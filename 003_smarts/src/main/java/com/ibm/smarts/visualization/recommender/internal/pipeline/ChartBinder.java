/*
 * Binds each recommended chart in place and keeps only charts whose column bindings are non-empty
 * afterwards, passing the parameters through unchanged.
 */
package com.ibm.smarts.visualization.recommender.internal.pipeline;

import com.ibm.smarts.recommenders.core.utils.Pair;
import com.ibm.smarts.visualization.recommender.api.VisualizationParameters;
import com.ibm.smarts.visualization.recommender.internal.RecommendedVisualization;

import java.util.stream.Stream;

public class ChartBinder implements ChartProcessor {

	@Override
	public Pair<Stream<RecommendedVisualization>, VisualizationParameters> apply(
	        Pair<Stream<RecommendedVisualization>, VisualizationParameters> pair) {
		return new Pair<>(pair.getLeft()
		        	.map(r -> {
		        		// For each chart the map runs before the filter, so the emptiness check
		        		// sees the bindings as bind() left them.
		        		r.bind();
		        		return r;	
		        	})
		        	.filter(r -> !r.getColumnBindings().isEmpty()),
		    pair.getRight());
	}

}
