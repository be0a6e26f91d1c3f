/*
 * Stacked area variant of the multi-measure chart. It raises the category cap to 40 and vetoes any
 * binding whose value column is nullable. Its score is 1.0 when the category column has a concept
 * descending from "Temporal", 0.5 otherwise, and 0 when the category cannot be resolved, which
 * makes recommend drop the chart.
 */
package com.ibm.smarts.visualization.recommender.external.charts.extensions;

import com.ibm.smarts.combinations.generator.api.IDataColumn;
import com.ibm.smarts.ontology.registry.Concept;
import com.ibm.smarts.ontology.registry.ConceptsRegistry;
import com.ibm.smarts.ontology.registry.util.ConceptsUtil;
import com.ibm.smarts.schema.ConceptInfo;
import com.ibm.smarts.visualization.recommender.internal.ExternalRecommendedVisualization;
import com.ibm.smarts.visualization.recommender.internal.charts.ChartElement;
import com.ibm.smarts.visualization.recommender.internal.charts.MultiMeasureChartElement;
import com.ibm.smarts.visualization.recommender.internal.charts.Requirment;
import com.ibm.smarts.visualization.recommender.internal.charts.StdChartElements;
import com.ibm.smarts.visualization.recommender.schema.Binding;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class StackedArea extends MultiMeasureSlotColumn {

    private static final String CHART_NAME = "StackedArea";
    protected static final double LOW_SCORE = 0.5;
    protected static final double HIGH_SCORE = 1.0;
    /**
     * Hides the parent constant; it affects the parent's logic only through the
     * getMaxCategoryDistinctCount override below.
     */
    protected static final int MAX_DISTINCT_COUNT = 40;
    
    private static List<ChartElement> chartElements = Arrays.asList(
            new ChartElement(StdChartElements.CATEGORY.name(), quantities, Requirment.ANY,
                    Requirment.ANY, Requirment.ANY, 1),
            new MultiMeasureChartElement(StdChartElements.VALUE.name(), quantities, Requirment.ANY,
                    Requirment.ANY, Requirment.ANY, 1),
            new ChartElement(StdChartElements.COLOR.name(), quantities, Requirment.ANY,
                    Requirment.ANY, Requirment.ANY, 1));
    @Override
    protected int getMaxCategoryDistinctCount() {
    	return MAX_DISTINCT_COUNT;
    };
    
    public StackedArea() {
        super(CHART_NAME, "IDS_COMPARE_CATEGORY_LABEL",
                "IDS_AREA_CATEGORY_TITLE", null, chartElements);
    }
    
    @Override
    public String getName() {
        return CHART_NAME;
    }
    
    @Override
    public boolean validateBindings(List<IDataColumn> columns, List<Binding> bindings) {
        // avoid stackedarea chart being recommended when value column(s) can have null values
        Map<String, IDataColumn> columnMap = columns.stream().collect(Collectors.toMap(IDataColumn::getIdForExpression, Function.identity(), (a, b) -> a));
        return bindings.stream()
                .filter(b -> b.getSlot().equals(VALUE_SLOT))
                .map(b -> columnMap.get(b.getColumns().get(0)))
                .filter(Objects::nonNull)
                .noneMatch(col -> col.isNullable());

    }

    @Override
    protected void updateRecommendationScore(
            ExternalRecommendedVisualization recommendation,
            Map<FeatureType, List<IDataColumn>> classifications) {

        // getOrDefault falls back to the MIXED list only when the ENTITY key is absent, not when
        // it maps to an empty list.
        List<IDataColumn> categoryList = classifications.getOrDefault(
                FeatureType.ENTITY,
                classifications.getOrDefault(FeatureType.MIXED,
                        Collections.emptyList()));

        if (categoryList.isEmpty()) {
            recommendation.setScore(0);
            return;
        }

        // The first CATEGORY binding's column ids, matched below against the classified columns by
        // id-for-expression.
        Optional<List<String>> categoryColId = recommendation
                .getColumnBindings().stream()
                .filter(b -> b.getSlot().equals(CATEGORY_SLOT))
                .map(Binding::getColumns).findFirst();

        if (!categoryColId.isPresent()) {
            recommendation.setScore(0);
            return;
        }

        Optional<IDataColumn> categoryCol = categoryList.stream().filter(
                c -> categoryColId.get().contains(c.getIdForExpression()))
                .findFirst();

        if (!categoryCol.isPresent()) {
            recommendation.setScore(0);
            return;
        }

        // A category column without semantic info has no concepts, so it scores LOW_SCORE.
        List<ConceptInfo> concepts = categoryCol.get()
                .getSemanticInfo() == null ? Collections.emptyList()
                        : categoryCol.get().getSemanticInfo().getConcepts();

        // A concept counts as temporal when the registry knows it and one of its ancestors,
        // converted with the original confidence, has the concept name "Temporal". Unknown
        // concepts or a null ancestor set count as not temporal.
        Predicate<ConceptInfo> isTemporal = ci -> {
            Concept c = ConceptsRegistry.instance()
                    .getConcept(ci.getConceptID());
            if (c == null) {
                return false;
            }
            Set<Concept> parents = c.getAncestors();
            if (parents == null) {
                return false;
            }
            return parents.stream()
                    .map(a -> a.toConceptInfo(ci.getConfidence()))
                    .filter(Objects::nonNull).anyMatch(m -> ConceptsUtil
                            .getConceptName(m).equals("Temporal"));
        };

        // Example: a category bound to a column whose concept descends from Temporal scores 1.0; a
        // category with no such concept scores 0.5.
        if (concepts.stream().anyMatch(isTemporal)) {
            recommendation.setScore(HIGH_SCORE);
        } else {
            recommendation.setScore(LOW_SCORE);
        }
    }

}
