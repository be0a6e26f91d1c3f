/*
 * Recommends a chart that binds two or more measure columns to one VALUE slot, and nothing when
 * any column is an entity or mixed. recommend classifies the columns, builds one VALUE binding per
 * measure and scores the result through updateRecommendationScore, a hook subclasses can override;
 * a score of zero or less rejects it. Recommendations that then fail the aggregation check on
 * their measures, or have values out of scale, are also dropped before localized text is added.
 */
package com.ibm.smarts.visualization.recommender.external.charts.extensions;

import com.ibm.smarts.combinations.generator.api.IDataColumn;
import com.ibm.smarts.visualization.recommender.api.VisualizationParameters;
import com.ibm.smarts.visualization.recommender.internal.ExternalRecommendedVisualization;
import com.ibm.smarts.visualization.recommender.internal.charts.ChartElement;
import com.ibm.smarts.visualization.recommender.internal.charts.MultiMeasureChartElement;
import com.ibm.smarts.visualization.recommender.internal.charts.Requirment;
import com.ibm.smarts.visualization.recommender.internal.charts.StdChartElements;
import com.ibm.smarts.visualization.recommender.schema.Binding;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class MultiMeasureColumn extends MultiMeasureSlotColumn {

    private static final String CHART_NAME = "Column";
    /**
     * Fixed score set on every recommendation this chart builds.
     */
    protected static final double NORMAL_SCORE = 0.99;

 // Chart binding  information
 	private static List<ChartElement> chartElements = Arrays.asList(
 			new MultiMeasureChartElement(
 					StdChartElements.VALUE.name(),
 					quantities,
 					Requirment.ANY,
 					Requirment.ANY,
 					Requirment.ANY,
 					1));


	/**
	 * The description key passed to the parent is null.
	 */
	public MultiMeasureColumn() {
		super(CHART_NAME, "IDS_MULTIMEASURE_LABEL",
				"IDS_MULTICOLUMN_TITLE",
				null,
				chartElements);
	}

	@Override
	public String getName() {
		return CHART_NAME;
	}

    @Override
    protected void updateRecommendationScore(ExternalRecommendedVisualization recommendation,
            Map<FeatureType, List<IDataColumn>> classifications) {
        recommendation.setScore(NORMAL_SCORE);
    }

	@Override
	public ExternalRecommendedVisualization recommend(String combinationId, List<IDataColumn> columns,
			List<Binding> constraints, VisualizationParameters parameters) {

		Map<FeatureType, List<IDataColumn>> classifications = classifyColumns(columns);
		List<IDataColumn> entities = classifications.getOrDefault(FeatureType.ENTITY, Collections.emptyList());
		List<IDataColumn> measures = classifications.getOrDefault(FeatureType.MEASURE, Collections.emptyList());
		List<IDataColumn> dual = classifications.getOrDefault(FeatureType.MIXED, Collections.emptyList());

		// bail out if we have dimensions or involve dual concepts
		if (!entities.isEmpty() || !dual.isEmpty()) {
			return null;
		}

		// One measure alone is rejected; with two measures each gets its own VALUE binding.
		if (measures.size() < 2L) {
			return null;
		}

		List<Binding> bindings = new ArrayList<>();
		measures.forEach(m -> bindings.add(new Binding(Arrays.asList(m.getIdForExpression()), StdChartElements.VALUE.name())));

		// VALUE is passed to the recommendation as a flexible-capacity slot, alongside its
		// declared capacity of 1 in chartElements.
		Set<String> flexibleSlotCapacitySet = new HashSet<>();
		flexibleSlotCapacitySet.add(StdChartElements.VALUE.name());

		ExternalRecommendedVisualization recommendation = new ExternalRecommendedVisualization(this, bindings, getScore(),0, combinationId, flexibleSlotCapacitySet);
		recommendation.setBaseFilterList(parameters.getBaseFilterList());
		recommendation.setAggregationMap(parameters.getAggregationMap());

		updateRecommendationScore(recommendation, classifications);
		// Checked after the hook so an overriding subclass can veto the recommendation with a
		// score of zero or less.
		if (recommendation.getScore() <= 0) {
			return null;
		}

		// When the aggregation check of the measures against the parameters' aggregation map
		// fails, no recommendation is returned.
		if (!checkAggregationValuesAllMatch(measures, parameters.getAggregationMap())) {
			return null;
		}

		// bail out if we find values beyond the reasonable scale
       	Map<IDataColumn, List<Double>> minMaxValues = getMinMaxValues(dual);
       	minMaxValues.putAll(getMinMaxValues(measures));
		if (!(findOutOfScaleColumns(minMaxValues).isEmpty())) {	// bail out if we find any problematic columns
			return null;
		}

		// A missing parameters object or request context leaves the locale null.
		Locale locale = (parameters != null && parameters.getRequestContext() != null) ? parameters.getRequestContext().locale : null;
		setNaturalLanguageStrings(recommendation, bindings, columns, locale);

		return recommendation;

	}

}
