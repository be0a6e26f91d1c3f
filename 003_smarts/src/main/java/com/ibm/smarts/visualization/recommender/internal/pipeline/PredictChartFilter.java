/*
 * Drops predictive charts with exactly one feature when the influencer recommender finds no
 * influencers for that feature's column; with no recommender, every chart passes. Lookups happen
 * per chart as the stream is consumed, using the request context and module from the parameters.
 */
package com.ibm.smarts.visualization.recommender.internal.pipeline;

import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.fields.recommender.api.InterestingFieldsRecommender;
import com.ibm.smarts.recommenders.core.utils.Pair;
import com.ibm.smarts.schema.FieldsRecommendation;
import com.ibm.smarts.schema.InfluencerTuningParams;
import com.ibm.smarts.schema.SmartsModule;
import com.ibm.smarts.visualization.recommender.api.VisualizationParameters;
import com.ibm.smarts.visualization.recommender.internal.RecommendedVisualization;

import java.util.stream.Stream;

public class PredictChartFilter implements ChartProcessor {
    InterestingFieldsRecommender fieldRecommender = null;

    public PredictChartFilter(InterestingFieldsRecommender r) {
        fieldRecommender = r;
    }

    /**
     * Returns true only for a predictive single-feature chart whose lookup yields null or no
     * recommended fields; non-predictive or multi-feature charts return false without calling the
     * recommender.
     */
    private boolean isInfluencersAbsent(RecommendedVisualization chart, RequestContext rc, SmartsModule sm) {
        if (fieldRecommender != null) {
            if (chart.getChartDescriptor().getHighLevelDescriptor().isPredictive() && chart.getFeatures().size() == 1) {
                String targetFieldIDForExpression = chart.getFeatures().get(0).getColumnId();

                InfluencerTuningParams tuningParams = new InfluencerTuningParams();
                tuningParams.setNoCorrelationLimit(true);
                tuningParams.setAllowCategoryTarget(true);
                FieldsRecommendation rec = fieldRecommender.recommendInfluencers(rc, sm, targetFieldIDForExpression, null, tuningParams);

                return rec == null || rec.getRecommendedFields().isEmpty();
            }
        }
        return false;
    }

    @Override
    public Pair<Stream<RecommendedVisualization>, VisualizationParameters> apply(Pair<Stream<RecommendedVisualization>, VisualizationParameters> pair) {
        Stream<RecommendedVisualization> classifications = pair.getLeft();
        VisualizationParameters visParams = pair.getRight();

        // The parameters are read once here and the same context and module go into every
        // per-chart lookup.
        return new Pair<>(classifications.filter(c -> !isInfluencersAbsent(c, visParams.getRequestContext(), visParams.getSmartsModule())), visParams);
    }
}
