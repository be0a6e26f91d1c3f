/*
 * Describes a stacked column chart through three slots built from the inherited quantities:
 * category, a multi-measure value slot and color. It passes them, with its name and label and
 * title resource keys, to the MultiMeasureSlotColumn constructor. Scoring gives every
 * recommendation the same fixed score of 1.0. Binding validation accepts a list only when each
 * binding names one of this chart's slots.
 */
package com.ibm.smarts.visualization.recommender.external.charts.extensions;

import com.ibm.smarts.combinations.generator.api.IDataColumn;
import com.ibm.smarts.visualization.recommender.internal.ExternalRecommendedVisualization;
import com.ibm.smarts.visualization.recommender.internal.charts.ChartElement;
import com.ibm.smarts.visualization.recommender.internal.charts.MultiMeasureChartElement;
import com.ibm.smarts.visualization.recommender.internal.charts.Requirment;
import com.ibm.smarts.visualization.recommender.internal.charts.StdChartElements;
import com.ibm.smarts.visualization.recommender.schema.Binding;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 *
 * This class provides a repetitive Stacked Column Charts intermediate representation for RecommendedVisualizations for every 
 * recommendation that is based on this chart type
 *
 */
public class StackedColumn extends MultiMeasureSlotColumn {

    /**
     * Only the value slot is a MultiMeasureChartElement, so only that slot takes a multi-measure
     * element; category and color are plain elements, and all three pass ANY for each requirement.
     */
    private static List<ChartElement> chartElements = Arrays.asList(new ChartElement(StdChartElements.CATEGORY.name(),quantities, Requirment.ANY ,Requirment.ANY, Requirment.ANY,1),
            new MultiMeasureChartElement(StdChartElements.VALUE.name(),quantities,Requirment.ANY, Requirment.ANY, Requirment.ANY,1 ),
            new ChartElement(StdChartElements.COLOR.name(),quantities, Requirment.ANY ,Requirment.ANY, Requirment.ANY,1));

    private static final String CHART_NAME = "StackedColumn";

    protected static final double NORMAL_SCORE = 1.0;

    public StackedColumn() {
        super(CHART_NAME,"IDS_COMPARE_CATEGORY_LABEL","IDS_AREA_CATEGORY_TITLE",null,chartElements);
    }

    @Override
    public String getName() {
        return CHART_NAME;
    }

    
    @Override
	protected void updateRecommendationScore(ExternalRecommendedVisualization recommendation,
			Map<FeatureType, List<IDataColumn>> classifications) {
        // The column classifications are not consulted, so every stacked column recommendation
        // ranks equally on score.
        recommendation.setScore(NORMAL_SCORE);
		
	}

	@Override
    public boolean validateBindings(List<IDataColumn> columns, List<Binding> bindings) {
        // in stacked column, the measure column slot maps ALL non ( category & color slots)
     return bindings.stream().allMatch( b -> getSlots().contains(b.getSlot()));
    }
}
