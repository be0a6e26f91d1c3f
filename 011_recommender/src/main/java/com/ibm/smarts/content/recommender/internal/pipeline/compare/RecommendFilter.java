/*
 * Proposes top and bottom filtered versions of an insight that has no filters yet. accept returns
 * without cards if there is any global or combination filter, and otherwise handles each
 * combination whose columns come from a single dataset. processCombination splits the
 * non-auto-grouped columns into measures and other columns. For each measure it adds two cards,
 * top and bottom 10 of the first non-measure column ranked by that measure. When the combination
 * has no measure, it asks ComparisonUtils.findComparableMeasures for candidates instead and uses
 * at most five of them.
 */
package com.ibm.smarts.content.recommender.internal.pipeline.compare;

import com.ibm.smarts.common.modifiers.BaseFilter;
import com.ibm.smarts.common.modifiers.TopBottomFilter;
import com.ibm.smarts.common.modifiers.TopBottomFilterType;
import com.ibm.smarts.common.modifiers.TopBottomFilteringMethod;
import com.ibm.smarts.content.recommender.api.ContentException;
import com.ibm.smarts.content.recommender.api.content.IRColumn;
import com.ibm.smarts.content.recommender.api.content.IRCombination;
import com.ibm.smarts.content.recommender.api.content.IRContent;
import com.ibm.smarts.content.recommender.internal.CompareCardLabel;
import com.ibm.smarts.content.recommender.internal.SmartsStatus;
import com.ibm.smarts.content.recommender.internal.context.ComparisonContext;
import com.ibm.smarts.content.recommender.internal.util.Pair;
import com.ibm.smarts.content.recommender.internal.util.QuickAccessSmartsModule;
import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.schema.ColumnInfo;
import com.ibm.smarts.schema.DatasetInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.BiConsumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Given an input insight, create new insight cards with a top/bottom filter if
 * it makes sense.
 *
 */
public class RecommendFilter implements ICompareStep {
    /**
     * Score set on every card from this step.
     */
    private static final double ADD_FILTER_CONFIDENCE = 0.8;
    /**
     * Number of members each top or bottom filter keeps, counted with
     * TopBottomFilteringMethod.COUNT.
     */
    private static final int FILTER_COUNT_DOMAIN_SIZE = 10;
    /**
     * Caps the comparable measures used when a combination has none of its own; each gives two
     * cards, so this path adds at most ten cards per combination.
     */
    private static final int MAX_RESULTS = 5;

    /**
     * Used only for the findComparableMeasures lookup, which needs the request locale.
     */
    private RequestContext requestContext;

    public RecommendFilter(RequestContext requestContext) {
        this.requestContext = requestContext;
    }

    @Override
    public void accept(ComparisonContext context) {
        if (context == null) {
            throw new ContentException(SmartsStatus.MISSING_CONTEXT);
        }
        IRContent inputContent = context.getInputIRContent();
        // we skip this operation if there is any filter in the content
        if (!inputContent.getGlobalFilters().isEmpty()) {
            // Any global filter stops the whole step: the insight is already filtered.
            return;
        }
        // The same rule for filters inside a combination, so every combination handled later has
        // an empty filter list.
        if (inputContent.getCombinations().stream().filter(c -> !c.getFilters().isEmpty()).findAny().isPresent()) {
            return;
        }
        // we create cards for every combination that is not a join
        inputContent.getCombinations().stream()
            .filter(c -> !isJoin(c, context.getIndexedSmartsModule()))
            .forEach(combination -> processCombination(context, inputContent, combination));
    }

    /**
     * The first column whose dataset is found becomes the reference, and later columns are
     * compared to it by reference, not by equals; for columns from ds1, ds1, ds2 it returns true
     * at the third. An empty combination gives false.
     */
    private static boolean isJoin(IRCombination combo, QuickAccessSmartsModule quick) {
        DatasetInfo lastDs = null;
        for (IRColumn column : combo.getColumnCombinations()) {
            if (lastDs == null) {
                lastDs = quick.getDatasetInfo(column.getId());
            }
            else if (lastDs != quick.getDatasetInfo(column.getId())) {
                return true;
            }
        }
        return false;
    }

    private void processCombination(
        ComparisonContext context,
        IRContent content,
        IRCombination combination) {

        // We get all columns in the combination and skip auto-grouped columns
        // because they cannot be filtered.
        List<Pair<IRColumn, ColumnInfo>> columns = combination.getColumnCombinations()
            .stream()
            .map(c -> {
                // A column whose info cannot be resolved maps to null and is dropped by the
                // nonNull filter.
                ColumnInfo info = context.getIndexedSmartsModule().getColumnInfo(c.getId());
                // A column whose info cannot be found is dropped instead of failing the card.
                if (info == null) {
                    return null;
                }
                return new Pair<>(c, info);
            })
            .filter(Objects::nonNull)
            .filter(pair -> pair.getLeft().getAutoGrouping() == null)
            .collect(Collectors.toList());
        // Gathers every measure of the datasets that the remaining columns belong to; a dataset is
        // listed again for each of its columns, but the list is only used for contains checks.
        List<ColumnInfo> allMeasures = columns
				.stream()
				.flatMap(c -> {
					DatasetInfo dataset = context.getIndexedSmartsModule().getDatasetInfo(c.getRight().getIdForExpression());
					if (dataset == null) {
						return Stream.empty();
					}
					return context.getIndexedSmartsModule()
							.getAllMeasures(dataset.getId())
							.stream();
				})
				.filter(Objects::nonNull)
				.collect(Collectors.toList());
        // Separate all columns into columns and measures, use measures to add filter.
        List<Pair<IRColumn, ColumnInfo>> measures = columns.stream()
            .filter(c -> allMeasures.contains(c.getRight()))
            .filter(Objects::nonNull)
            .collect(Collectors.toList());
        // After this, columns holds only the non-measure columns, and its first entry is the
        // column that gets filtered.
        columns.removeAll(measures);
        // If all columns are measures, there is no column to filter on, so no cards are made.
        if (columns.isEmpty()) {
            return; // no columns to use for filter.
        }
        // The filter is applied on the first non-measure column of the combination,
        // ranked by the given measure.
        BiConsumer<Pair<IRColumn, ColumnInfo>, TopBottomFilterType> createFilter = (pair, type) -> {
            // Filters the first non-measure column, ranking its members by the given measure and
            // keeping FILTER_COUNT_DOMAIN_SIZE of them.
            TopBottomFilter filter = new TopBottomFilter(
                columns.get(0).getRight().getIdForExpression(),
                type,
                TopBottomFilteringMethod.COUNT,
                pair.getRight().getIdForExpression(),
                FILTER_COUNT_DOMAIN_SIZE);
            filter.setLabel(columns.get(0).getRight().getPrettyName());
            List<BaseFilter> filters = new ArrayList<BaseFilter>();
            filters.add(filter);
            // The new combination gets a list holding only this one filter; this loses nothing
            // because accept lets through only combinations without filters.
            IRCombination deltaCombination = new IRCombination(combination);
            deltaCombination.setFilters(filters);
            IRContent deltaContent = new IRContent(content);
            deltaContent.getCombinations().remove(combination);
            deltaContent.getCombinations().add(deltaCombination);
            deltaContent.setScore(ADD_FILTER_CONFIDENCE);
            deltaContent.setDetails(CompareCardLabel.RECOMMEND_FILTER.name());
            context.addToResult(deltaContent);
        };
        // Two cards per measure: a combination with two measures gives four cards.
        measures.forEach(m -> {
            createFilter.accept(m, TopBottomFilterType.TOP);
            createFilter.accept(m, TopBottomFilterType.BOTTOM);
        });
        // Only reached when the combination has no measure of its own, so it draws on comparable
        // measures instead.
        if (measures.isEmpty()) {
            // no measure in the combination: use comparable measures instead
            List<Pair<IRColumn, ColumnInfo>> candidateMeasures =
                ComparisonUtils.findComparableMeasures(context, requestContext, columns);
            // The candidates are used in the order they are returned, and only the first
            // MAX_RESULTS of them.
            candidateMeasures.stream()
                .limit(MAX_RESULTS)
                .forEach(candidate -> {
                    createFilter.accept(candidate, TopBottomFilterType.TOP);
                    createFilter.accept(candidate, TopBottomFilterType.BOTTOM);
                });
        }
    }
}
