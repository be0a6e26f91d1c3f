package com.ibm.smarts.visualization.recommender.external.charts.extensions;

import com.ibm.smarts.combinations.generator.api.IDataColumn;
import com.ibm.smarts.visualization.recommender.api.BasicType;
import com.ibm.smarts.visualization.recommender.api.IBindingResult;
import com.ibm.smarts.visualization.recommender.api.VisualizationParameters;
import com.ibm.smarts.visualization.recommender.exceptions.BindingException;
import com.ibm.smarts.visualization.recommender.internal.ChartNLGUtils;
import com.ibm.smarts.visualization.recommender.internal.ExternalRecommendedVisualization;
import com.ibm.smarts.visualization.recommender.internal.charts.ChartElement;
import com.ibm.smarts.visualization.recommender.internal.charts.MultiMeasureChartElement;
import com.ibm.smarts.visualization.recommender.internal.charts.Requirment;
import com.ibm.smarts.visualization.recommender.internal.charts.StdChartConcepts;
import com.ibm.smarts.visualization.recommender.internal.charts.StdChartElements;
import com.ibm.smarts.visualization.recommender.schema.Binding;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * The clustered column chart also allows a target line column to be added.
 */
public class ClusteredColumn extends MultiMeasureSlotColumn {

    private static final String CHART_NAME = "ClusteredColumn";
    protected static final double NORMAL_SCORE = 1.0;

    protected static final String TARGET_SLOT = "TARGET_LINE";

    /**
     * Category, value and color slots each accept any quantity; only the value slot may carry
     * several measures.
     */
    private static List<ChartElement> chartElements = Arrays.asList(new ChartElement(StdChartElements.CATEGORY.name(), quantities, Requirment.ANY, Requirment.ANY, Requirment.ANY, 1),
            new MultiMeasureChartElement(StdChartElements.VALUE.name(), quantities, Requirment.ANY, Requirment.ANY, Requirment.ANY, 1),
            new ChartElement(StdChartElements.COLOR.name(), quantities, Requirment.ANY, Requirment.ANY, Requirment.ANY, 1));


    public ClusteredColumn() {
        super(CHART_NAME, "IDS_COMPARE_CATEGORY_LABEL", "IDS_COLUMN_CATEGORY_TITLE", null, chartElements);
    }

    @Override
    public String getName() {
        return CHART_NAME;
    }


    @Override
    protected void updateRecommendationScore(ExternalRecommendedVisualization recommendation, Map<FeatureType, List<IDataColumn>> classifications) {
        // The score is fixed at 1.0 whatever the column mix.
        recommendation.setScore(NORMAL_SCORE);
    }


    @Override
    public List<String> getSlots() {
        List<String> slots = new ArrayList<>(super.getSlots());
        // The target slot is appended after the parent slots, so it is always last.
        slots.add(TARGET_SLOT);
        return slots;
    }

    @Override
    public boolean validateBindings(List<IDataColumn> columns, List<Binding> bindings) {

        List<String> validSlots = getSlots();

        // Only slot names are checked, so an empty binding list is valid and column types are not
        // inspected here.
        return bindings.stream().map(Binding::getSlot)
                .allMatch(validSlots::contains);

    }

    /**
     * Stops at the first measure tagged as planned, so the returned list never holds more than one
     * column.
     */
    protected Map<FeatureType, List<IDataColumn>> classifyTargetColumn(List<IDataColumn> unboundColumns) {
        Map<FeatureType, List<IDataColumn>> targetClassification = new EnumMap<>(FeatureType.class);
        for (IDataColumn unbound : unboundColumns) {
            List<String> concepts = unbound.getFlatListOfConcepts();

            if (concepts.contains(BasicType.MEASURE.getOntologyConcept()) && concepts.contains(StdChartConcepts.PLANNED.getId())) {
                List<IDataColumn> columns = targetClassification.computeIfAbsent(FeatureType.PLANNED, t -> new ArrayList<>());
                columns.add(unbound);
                break;
            }
        }
        return targetClassification;
    }

    @Override
    protected List<Binding> checkWrongBindings(List<Binding> bound) {
        // Bindings to the target slot are dropped from the parent's report, since the parent does
        // not know that slot.
        return super.checkWrongBindings(bound).stream().filter(b -> !b.getSlot().equals(TARGET_SLOT)).collect(Collectors.toList());

    }

    /**
     * True when at least one measure or mixed column remains to fill the value slot.
     */
    protected boolean isMoreMeasuresAvailable(List<IDataColumn> potentialMeasures) {
        // The map is built twice, once per lookup; both calls see the same input.
        List<IDataColumn> measures = classifyColumns(potentialMeasures).getOrDefault(FeatureType.MEASURE, Collections.emptyList());
        List<IDataColumn> duals = classifyColumns(potentialMeasures).getOrDefault(FeatureType.MIXED, Collections.emptyList());
        if (measures.isEmpty() && duals.isEmpty()) {
            return false;
        }
        return true;

    }

    /**
     * Determine if a required planed columns is present. By default, the first
     * column mapped to the plan column is used.
     *
     * @param combinationId  the id of the parent combination.
     * @param columns        the columns for whom a recommendation is offered
     * @param constraints    any constraints for column ordering and uses
     * @param parameters     caller supplied parameters
     * @return a single recommendation, if possible, or null.
     */

    @Override
    public ExternalRecommendedVisualization recommend(String combinationId, List<IDataColumn> columns, List<Binding> constraints, VisualizationParameters parameters) {
        Map<FeatureType, List<IDataColumn>> targetClassification = classifyTargetColumn(columns);
        List<IDataColumn> targets = targetClassification.getOrDefault(FeatureType.PLANNED, Collections.emptyList());
        List<IDataColumn> updatedColumns = new ArrayList<>(columns);

        if(!targets.isEmpty()){
            IDataColumn firstCol = targets.get(0);

            List<IDataColumn> potentialMeasures = new ArrayList<>(columns);
            // The planned column is taken out first so it cannot count as the remaining measure it
            // would need.
            potentialMeasures.remove(firstCol);

            if (!isMoreMeasuresAvailable(potentialMeasures) ) {
                // When the planned column is the only measure, it stays an ordinary value instead
                // of the target line.
                return super.recommend(combinationId, columns, constraints, parameters);
            }

            Binding targetBinding = new Binding(getIdForExpression(firstCol), TARGET_SLOT, StdChartConcepts.PLANNED.name());
            // The planned column is withheld from the parent so it is not bound to a second slot.
            updatedColumns.remove(firstCol);

            ExternalRecommendedVisualization ret = super.recommend(combinationId, updatedColumns, constraints, parameters);
            if (ret != null) {

                // The target binding is added to the parent's result list after binding, so that
                // list must be mutable.
                ret.getColumnBindings().add(targetBinding);
                Locale locale = parameters != null && parameters.getRequestContext() != null ? parameters.getRequestContext().locale : null;

                // Text generation uses the full original columns, so the target column is included
                // in the description.
                if (locale != null) { // (else continue) Locale may be null
                    generateNaturalLanguage(ret, ChartNLGUtils.getFeaturesForDescription(columns), locale, columns);
                }
            }

            return ret;
        }

        return super.recommend(combinationId, columns, constraints, parameters);
    }

    /**
     * Bind a collection of columns to the architected slots of this chart. If a planned
     * measure column is present, the target slot is not yet bound and other measures
     * remain, the first planned column is bound to the target slot before the remaining
     * columns are bound by the parent chart.
     *  @param locale         the caller's locale for NLS purposes
     * @param bound          a list of any columns already specified as mapped to
     *                      the correct slots. The list may be empty, but must not be null.
     * @param boundColumnInfo prev column ordering
     *@param unboundColumns The columns to be mapped to the architected slots. The
     *                      &lt;code&gt;unboundColumns&lt;/code&gt; must be a subset of the
     *                      &lt;code&gt;columns&lt;/code&gt; passed on the
     *                      &lt;code&gt;recommend()&lt;/code&gt; call.
     * @param forceBinding  whether forcePlotting is set for bindings
     */
    @Override
    public List<IBindingResult> bind(Locale locale, List<Binding> bound, Map<String, IDataColumn> boundColumnInfo, List<IDataColumn> unboundColumns, boolean forceBinding) throws BindingException {
        Map<FeatureType, List<IDataColumn>> targetClassification = classifyTargetColumn(unboundColumns);
        List<IDataColumn> targets = targetClassification.getOrDefault(FeatureType.PLANNED, Collections.emptyList());

        // Copies keep the caller's lists and map unchanged when the target binding is added.
        List<Binding> updatedBound = new ArrayList<>(bound);
        Map<String, IDataColumn> updatedBoundColumnInfo = new HashMap<>(boundColumnInfo);
        List<IDataColumn> updatedUnboundColumns = new ArrayList<IDataColumn>(unboundColumns);

        // A caller that already bound the target slot keeps that choice and no planned column is
        // auto-bound.
        Optional<Binding> isTargetSlotUsed = bound.stream().filter(b -> b.getSlot().equals(TARGET_SLOT)).findFirst();

        if(!targets.isEmpty() && !isTargetSlotUsed.isPresent() ){
            IDataColumn firstCol = targets.get(0);

            List<IDataColumn> potentialMeasures = new ArrayList<>(unboundColumns);
            potentialMeasures.remove(firstCol);
            if (!isMoreMeasuresAvailable(potentialMeasures) ) {
                // With no other measure left, the untouched original inputs go to the parent.
                return super.bind(locale, bound, boundColumnInfo, unboundColumns, forceBinding);
            }

            Binding targetBinding = new Binding(getIdForExpression(firstCol), TARGET_SLOT, StdChartConcepts.PLANNED.name());
            updatedBound.add(targetBinding);
            updatedUnboundColumns.remove(firstCol);
            // Keyed by the column's own id even when it is hierarchical, while the binding holds
            // the per-level ids.
            updatedBoundColumnInfo.put(firstCol.getIdForExpression(), firstCol);

        }


        return super.bind(locale, updatedBound, updatedBoundColumnInfo, updatedUnboundColumns, forceBinding);
    }


}
