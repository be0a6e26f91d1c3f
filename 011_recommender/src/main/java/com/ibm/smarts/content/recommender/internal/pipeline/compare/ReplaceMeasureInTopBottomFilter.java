/*
 * Generates comparison variants of the input content by changing the measure a top/bottom filter
 * ranks by. Top/bottom filters are handled both in the content's global filters and in each
 * combination's filters. For each one, replacement filters naming a measure from the byColumn's
 * logical group are built first and scored 1.0, and only when there are none does the measure
 * replacement path supply filters scored 0.5. Each replacement filter yields one copied content,
 * with the filter swapped in through ComparisonUtils.replaceFilter, labeled and added to the
 * context's results.
 */
package com.ibm.smarts.content.recommender.internal.pipeline.compare;

import com.ibm.smarts.common.modifiers.BaseFilter;
import com.ibm.smarts.common.modifiers.FilterType;
import com.ibm.smarts.common.modifiers.TopBottomFilter;
import com.ibm.smarts.content.recommender.api.ContentException;
import com.ibm.smarts.content.recommender.api.content.IRColumn;
import com.ibm.smarts.content.recommender.api.content.IRCombination;
import com.ibm.smarts.content.recommender.api.content.IRContent;
import com.ibm.smarts.content.recommender.internal.CompareCardLabel;
import com.ibm.smarts.content.recommender.internal.SmartsStatus;
import com.ibm.smarts.content.recommender.internal.context.ComparisonContext;
import com.ibm.smarts.content.recommender.internal.util.Pair;
import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.schema.ColumnInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * Base on an input looks for a logical group which the measure belong to.
 * 
 *
 */
public class ReplaceMeasureInTopBottomFilter implements ICompareStep {

	/**
	 * Score for filters built from the logical group; fallback filters get 0.5.
	 */
	private static final double REPLACE_LOGICAL_GRP_MEASURE_CONFIDANCE = 1.0;
	private static final double REPLACE_REPLACE_MEASURE_CONFIDANCE = 0.5;
	/**
	 * Caps only the candidates taken from findComparableMeasures, not the logical group filters.
	 */
	private static final int MAX_RESULTS = 5;
	private RequestContext requestContext;

	public ReplaceMeasureInTopBottomFilter(RequestContext requestContext) {
		this.requestContext = requestContext;
	}

	@Override
	public void accept(final ComparisonContext context) {

		if (context == null) {
			throw new ContentException(SmartsStatus.MISSING_CONTEXT);
		}

		process(context);
	}

	private void process(ComparisonContext context) {
		IRContent inputContent = context.getInputIRContent();
		// Global filters are processed before combination filters, so their variants reach
		// addToResult first.
		inputContent.getGlobalFilters().forEach(srcFilter -> processGlobalFilter(context, inputContent, srcFilter));

		inputContent.getCombinations().forEach(combination -> combination.getFilters()
				.forEach(f -> processFilterInCombination(context, inputContent, combination, f)));
	}

	private void processGlobalFilter(ComparisonContext context, IRContent content, BaseFilter srcFilter) {
		// Only top/bottom filters are varied; the casts below rely on a TOP_BOTTOM filter being a
		// TopBottomFilter instance.
		if (!srcFilter.getType().equals(FilterType.TOP_BOTTOM)) {
			return;
		}

		BiConsumer<List<TopBottomFilter>, Double> processFilters = (filters, score) -> {
			filters.forEach(f -> {
				IRContent deltaIRContent = new IRContent(content);

				// Only the global filter list of the copy changes; the combinations stay as
				// copied.
				List<BaseFilter> deltaFilters = ComparisonUtils.replaceFilter(deltaIRContent.getGlobalFilters(), f);
				deltaIRContent.setGlobalFilters(deltaFilters);

				deltaIRContent.setScore(score);
				deltaIRContent.setDetails(CompareCardLabel.REPLACE_COMPARABLE_MEASURE_TOP_BOTTOM.name());

				context.addToResult(deltaIRContent);
			});
		};

		List<TopBottomFilter> invertedFilters = createComparableFiltersLogicalGroup(context,
				(TopBottomFilter) srcFilter);
		processFilters.accept(invertedFilters, REPLACE_LOGICAL_GRP_MEASURE_CONFIDANCE);

		// The fallback runs only when the logical group produced no filter, including when
		// byColumn is null, in which case the fallback also returns nothing.
		if (invertedFilters.isEmpty()) {
			invertedFilters = createComparableFiltersMeasureReplacement(context, (TopBottomFilter) srcFilter);
			processFilters.accept(invertedFilters, REPLACE_REPLACE_MEASURE_CONFIDANCE);
		}

	}

	private void processFilterInCombination(ComparisonContext context, IRContent content, IRCombination combination,
			BaseFilter srcFilter) {
		if (!srcFilter.getType().equals(FilterType.TOP_BOTTOM)) {
			return;
		}

		BiConsumer<List<TopBottomFilter>, Double> processFilters = (filters, score) -> {
			filters.forEach(f -> {
				// Works as for global filters, except the swap happens in a copy of this
				// combination, which then replaces the original combination in a copied content.
				IRCombination deltaCombination = new IRCombination(combination);

				List<BaseFilter> deltaFilters = ComparisonUtils.replaceFilter(deltaCombination.getFilters(), f);

				deltaCombination.setFilters(deltaFilters);
				IRContent deltaContent = new IRContent(content);
				deltaContent.getCombinations().remove(combination);
				deltaContent.getCombinations().add(deltaCombination);
				deltaContent.setScore(score);
				deltaContent.setDetails(CompareCardLabel.REPLACE_COMPARABLE_MEASURE_TOP_BOTTOM.name());

				context.addToResult(deltaContent);
			});
		};

		List<TopBottomFilter> invertedFilters = createComparableFiltersLogicalGroup(context,
				(TopBottomFilter) srcFilter);
		processFilters.accept(invertedFilters, REPLACE_LOGICAL_GRP_MEASURE_CONFIDANCE);

		if (invertedFilters.isEmpty()) {
			invertedFilters = createComparableFiltersMeasureReplacement(context, (TopBottomFilter) srcFilter);
			processFilters.accept(invertedFilters, REPLACE_REPLACE_MEASURE_CONFIDANCE);
		}

	}

	/**
	 * Returns one copy of srcFilter per logical group measure of byColumn, with only byColumn
	 * changed; empty when byColumn is null.
	 */
	private List<TopBottomFilter> createComparableFiltersLogicalGroup(ComparisonContext context,
			TopBottomFilter srcFilter) {
		String measureId = srcFilter.getByColumn();
		if (measureId == null) {
			return Collections.emptyList();
		}

		List<String> comparableMeasure = ComparisonUtils.findComparableLogicalGroupMeasure(measureId, context);
		Function<String, TopBottomFilter> createFilter = measure -> {
			TopBottomFilter newFilter = new TopBottomFilter(srcFilter);
			newFilter.setByColumn(measure);
			return newFilter;
		};

		return comparableMeasure.stream().map((measure) -> createFilter.apply(measure)).collect(Collectors.toList());
	}

	private List<TopBottomFilter> createComparableFiltersMeasureReplacement(ComparisonContext context,
			TopBottomFilter srcFilter) {
		String measureId = srcFilter.getByColumn();
		if (measureId == null) {
			return Collections.emptyList();
		}

		// When called from the fallback path the logical group is already known to be empty, so
		// the search below is what produces the filters.
		List<String> comparableMeasure = ComparisonUtils.findComparableLogicalGroupMeasure(measureId, context);
		List<TopBottomFilter> result = new ArrayList<>();

		Function<String, TopBottomFilter> createFilter = measure -> {
			TopBottomFilter newFilter = new TopBottomFilter(srcFilter);
			newFilter.setByColumn(measure);
			return newFilter;
		};

		result.addAll(comparableMeasure.stream().map((measure) -> createFilter.apply(measure))
				.collect(Collectors.toList()));

		if (comparableMeasure.isEmpty()) {
			// The search input holds the byColumn as a column plus, when known, the filter's own
			// column; if byColumn has no ColumnInfo the result stays empty.
			List<Pair<IRColumn, ColumnInfo>> columns = new ArrayList<>();
			ColumnInfo columnInfo = context.getIndexedSmartsModule().getColumnInfo(srcFilter.getByColumn());
			if (columnInfo != null) {
				columns.add(new Pair<>(new IRColumn(columnInfo.getIdForExpression()), columnInfo));

				ColumnInfo primary = context.getIndexedSmartsModule().getColumnInfo(srcFilter.getColumnId());
				if (primary != null) {
					columns.add(new Pair<>(new IRColumn(primary.getIdForExpression()), primary));
				}

				List<Pair<IRColumn, ColumnInfo>> candidateMeasures = ComparisonUtils.findComparableMeasures(context,
						requestContext, columns);

				// Up to five candidates become filters ranking by the candidate's expression id;
				// candidates already in the input or with auto grouping are not excluded here.
				result.addAll(candidateMeasures.stream().limit(MAX_RESULTS)
						.map(comparable -> createFilter.apply(comparable.getRight().getIdForExpression()))
						.collect(Collectors.toList()));
			}
		}

		return result;
	}
}
