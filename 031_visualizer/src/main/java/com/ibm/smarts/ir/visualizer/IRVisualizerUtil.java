/*
 * Picks one recommended visualization for each combination of the IR content and spreads chart
 * types across those combinations. generate first asks the visualization recommender for a ranked
 * list per combination. Each request is built from the shared settings plus that combination's
 * filters. It then walks the combinations in their listed order and chooses a chart within the
 * confidence range whose label is unused and whose family is under its cap. haveObservedChart
 * records each accepted choice in tracking structures shared by the whole walk, so earlier
 * combinations claim charts first. isJoin decides whether top/bottom filtering is offered.
 */
package com.ibm.smarts.ir.visualizer;

import com.ibm.smarts.common.modifiers.BaseFilter;
import com.ibm.smarts.content.recommender.api.content.IRColumn;
import com.ibm.smarts.content.recommender.api.content.IRCombination;
import com.ibm.smarts.content.recommender.internal.util.Pair;
import com.ibm.smarts.content.recommender.internal.util.QuickAccessSmartsModule;
import com.ibm.smarts.recommenders.core.utils.ChartFamilyUtil;
import com.ibm.smarts.schema.DatasetInfo;
import com.ibm.smarts.visualization.recommender.api.VisualizationParameters;
import com.ibm.smarts.visualization.recommender.exceptions.RecommendationException;
import com.ibm.smarts.visualization.recommender.schema.EXTRA_BEHAVIOR;
import com.ibm.smarts.visualization.recommender.schema.IRecommendedVisualization;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

public class IRVisualizerUtil {

    public static Map<IRCombination, IRecommendedVisualization> generate(IRVisualizerUtilParams irParams) {
        // With no combinations there is nothing to recommend, so an empty map is returned before
        // any module lookup or recommender call.
        if (irParams.getIRContent().getCombinations().isEmpty()) {
            return Collections.emptyMap();
        }

        // Built once and shared by every isJoin call below for column-to-dataset lookups.
        final QuickAccessSmartsModule quick = new QuickAccessSmartsModule(irParams.getSmartsModule());

        // If the same combination appears twice, the merge function keeps the first list.
        Map<IRCombination, List<IRecommendedVisualization>> recommendations = irParams.getIRContent().getCombinations()
                .stream().map(c -> {
                    try {
                        VisualizationParameters parameters = new VisualizationParameters();
                        parameters.setAggregationMap(irParams.getAggregationMap());
                        parameters.setIncludedCharts(irParams.getIncludedChartTypes());
                        parameters.setExcludedCharts(irParams.getExcludedChartTypes());
                        parameters.setPredictiveOnly(irParams.isPredictiveOnly());
                        List<BaseFilter> filters = new ArrayList<>();
                        // Global filters come first, followed by this combination's own filters,
                        // and both apply to this one request.
                        filters.addAll(irParams.getIRContent().getGlobalFilters());
                        filters.addAll(c.getFilters());
                        parameters.setBaseFilterList(filters);
                        
                        parameters.addBehaviour(EXTRA_BEHAVIOR.ALLOW_DUAL_COLUMNS_ADAPTATION);
                        parameters.addBehaviour(EXTRA_BEHAVIOR.ALLOW_AUTO_GROUPING);
                        if (!isJoin(c, quick)) {
                            // Top/bottom filtering is only allowed when all columns come from one dataset
                            parameters.addBehaviour(EXTRA_BEHAVIOR.ALLOW_TOP_BOTTOM_FILTER);
                        }

                        // The recommender gets the combination's column ids in their listed order,
                        // and the returned list is treated as ranked, with index 0 as the top
                        // choice.
                        return new Pair<>(c,
                                irParams.getVisRec().recommend(null, irParams.getSmartsModule(), irParams.getLocale(),
                                        c.getColumnCombinations().stream().map(col -> col.getId())
                                                .collect(Collectors.toList()),
                                        parameters));
                    } catch (RecommendationException e) {
                        // A failed recommendation yields an empty list, which later drops this
                        // combination from the result instead of aborting the others.
                        return new Pair<>(c, Collections.<IRecommendedVisualization> emptyList());
                    }
                }).collect(Collectors.toMap(Pair::getLeft, Pair::getRight, (p1, p2) -> p1));
        
        // Per-family counts and used labels, shared by all combinations in this pass; because they
        // fill in order, an earlier combination gets first claim on a chart.
        Map<ChartFamilyUtil.ChartFamily, Integer> observedChartFamilies = new EnumMap<>(ChartFamilyUtil.ChartFamily.class);
        Set<String> observedCharts = new HashSet<>();
        
        return irParams.getIRContent().getCombinations().stream().map(c -> {
            List<IRecommendedVisualization> list = recommendations.getOrDefault(c, Collections.emptyList());
            if (list.isEmpty()) {
                // Combinations without recommendations return null and are filtered out, so the
                // result can have fewer entries than there are combinations.
                return null;
            } else {
                IRecommendedVisualization top = list.get(0);
                if (!haveObservedChart(top, observedChartFamilies, observedCharts, irParams.getMaxChartFamilyFrequency())) {
                    return new Pair<>(c, top);
                } else {
                    double topScore = top.getScore();
                    IRecommendedVisualization secondaryChoice = null;
                    // The top entry is checked again but is already known to be taken, so in
                    // effect the loop looks for the next candidate.
                    for (IRecommendedVisualization rec : list) {
                        // With the default range of 0.15 and a top score of 0.90, a candidate at
                        // 0.76 (gap 0.14) is still considered, while one at 0.74 (gap 0.16) ends
                        // the search.
                        if (topScore - rec.getScore() > irParams.getChartConfidenceRange()) {
                            // stop once a score falls outside the confidence range of the top score
                            break;
                        }
                        if (!haveObservedChart(rec, observedChartFamilies, observedCharts, irParams.getMaxChartFamilyFrequency())) {
                            return new Pair<>(c, rec);
                        } else if (secondaryChoice == null && !observedCharts.contains(rec.getLabel())) {
                            secondaryChoice = rec;
                        }
                    }
                    // The fallback or top chart is returned without being recorded, so it doesn't
                    // count toward later family or label limits.
                    return new Pair<>(c, secondaryChoice == null ? top : secondaryChoice);
                }
            }

        }).filter(Objects::nonNull).collect(Collectors.toMap(Pair::getLeft, Pair::getRight, (p1, p2) -> p1));
    }
    
    /**
     * Returns false and records the chart, adding its label and raising its family count, when the
     * family is below the cap and the label is unused. Otherwise it returns true and changes
     * nothing. Each call therefore claims the chart, so it must only be made for a candidate that
     * will be chosen if it passes. With the default cap of 2, the third chart of one family is
     * refused.
     */
    private static boolean haveObservedChart(IRecommendedVisualization chart, 
            Map<ChartFamilyUtil.ChartFamily, Integer> observedChartFamilies, Set<String> observedCharts, int maxChartFamilyFrequency) {
        ChartFamilyUtil.ChartFamily family = ChartFamilyUtil.getChartFamily(chart.getLabel());
        int familyFrequency = observedChartFamilies.getOrDefault(family, 0);
        if (familyFrequency < maxChartFamilyFrequency &&
            !observedCharts.contains(chart.getLabel())) {
            // Charts outside any family are never counted, so only their labels limit reuse.
            if (!family.equals(ChartFamilyUtil.ChartFamily.NON_FAMILY)) {
                observedChartFamilies.put(family, familyFrequency + 1);
            }
            observedCharts.add(chart.getLabel());
            return false;
        }
        return true;
    }

    /**
     * Reports whether the columns span more than one dataset by comparing each column's
     * DatasetInfo by reference with the first one found; empty or single-column combinations give
     * false.
     */
    private static boolean isJoin(IRCombination combo, QuickAccessSmartsModule quick) {
        DatasetInfo lastDs = null;
        for (IRColumn column : combo.getColumnCombinations()) {
            if (lastDs == null) {
                // If this lookup yields null, lastDs stays unset and the next column becomes the
                // reference.
                lastDs = quick.getDatasetInfo(column.getId());
            } else if (lastDs != quick.getDatasetInfo(column.getId())) {
                return true;
            }
        }
        return false;
    }

}
