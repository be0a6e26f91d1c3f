/*
 * Generates comparison variants of the input content by swapping a measure column in each
 * combination for a comparable one. Each measure without auto grouping is replaced by measures
 * from its logical group and, only if that group is empty, by up to five candidates from
 * ComparisonUtils.findComparableMeasures. Each variant copies the whole content with just that
 * combination swapped, optionally with its filters following the new measure, and goes to the
 * context's results with a fixed score.
 */
package com.ibm.smarts.content.recommender.internal.pipeline.compare;

import com.ibm.smarts.common.modifiers.FilterType;
import com.ibm.smarts.common.modifiers.FilterTypeConversionException;
import com.ibm.smarts.common.modifiers.NumericFilter;
import com.ibm.smarts.common.modifiers.NumericRangeFilter;
import com.ibm.smarts.common.modifiers.PreOrPostAggregation;
import com.ibm.smarts.common.modifiers.TopBottomFilter;
import com.ibm.smarts.content.recommender.api.ContentException;
import com.ibm.smarts.content.recommender.api.content.IRColumn;
import com.ibm.smarts.content.recommender.api.content.IRCombination;
import com.ibm.smarts.content.recommender.api.content.IRContent;
import com.ibm.smarts.content.recommender.internal.CompareCardLabel;
import com.ibm.smarts.content.recommender.internal.SmartsStatus;
import com.ibm.smarts.content.recommender.internal.context.ComparisonContext;
import com.ibm.smarts.content.recommender.internal.util.CommonUtil;
import com.ibm.smarts.content.recommender.internal.util.Pair;
import com.ibm.smarts.content.recommender.internal.util.QuickAccessSmartsModule;
import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.schema.ColumnInfo;
import com.ibm.smarts.schema.DatasetInfo;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Base on an input looks for a logical group which the measure belong to.
 * 
 *
 */
public class ReplaceMeasure implements ICompareStep {

	/**
	 * Score for logical group replacements; fallback replacements get 0.5.
	 */
	private static final double REPLACE_LOGICAL_GRP_MEASURE_CONFIDANCE = 1.0;
	private static final double REPLACE_REPLACE_MEASURE_CONFIDANCE = 0.5;
	private RequestContext requestContext;
	/**
	 * Caps fallback candidates per measure; logical group replacements are not capped.
	 */
	private static final int RELATED_COMBINATION_LIMIT = 5;

	public ReplaceMeasure(RequestContext requestContext) {
		this.requestContext = requestContext;
	}

	@Override
	public void accept(final ComparisonContext context) {
		// A null context fails with MISSING_CONTEXT before any work is done.
		if (context == null) {
			throw new ContentException(SmartsStatus.MISSING_CONTEXT);
		}

		IRContent inputContent = context.getInputIRContent();
		inputContent.getCombinations().forEach(combination -> processCombination(context, inputContent, combination));
	}

	private void processCombination(ComparisonContext context, IRContent content, IRCombination combination) {

		// Columns with no ColumnInfo in the indexed module are dropped, so they are neither
		// replaced nor used to find datasets.
		List<Pair<IRColumn, ColumnInfo>> columns = combination.getColumnCombinations().stream().map(c -> {
			ColumnInfo info = context.getIndexedSmartsModule().getColumnInfo(c.getId());
			if (info != null) {
				return new Pair<>(c, info);
			}
			return null;
		}).filter(Objects::nonNull).collect(Collectors.toList());

		List<ColumnInfo> allMeasures = columns.stream().flatMap(c -> {
			DatasetInfo dataset = context.getIndexedSmartsModule()
					.getDatasetInfo(c.getRight().getIdForExpression());
			if (dataset == null) {
				return Stream.empty();
			}
			return context.getIndexedSmartsModule().getAllMeasures(dataset.getId()).stream();
		}).filter(Objects::nonNull).collect(Collectors.toList());

		// A column counts as a measure when its ColumnInfo equals one of the measures of any
		// dataset that the combination's columns belong to.
		List<Pair<IRColumn, ColumnInfo>> measures = columns.stream().filter(c -> allMeasures.contains(c.getRight()))
				.filter(Objects::nonNull).collect(Collectors.toList());

		// Builds one variant: the first column with replaceable's id is removed and comparable is
		// appended at the end; when no column has that id, comparable is only appended and the
		// filters are left alone.
		BiFunction<IRColumn, IRColumn, IRContent> createCombination = (replaceable, comparable) -> {
			IRCombination deltaCombination = new IRCombination(combination);

			Optional<IRColumn> replaced = deltaCombination.getColumnCombinations().stream()
					.filter(c -> c.getId().equals(replaceable.getId())).findFirst();

			List<IRColumn> deltaColumns = deltaCombination.getColumnCombinations().stream()
					.filter(c -> replaced.isPresent() ? !c.equals(replaced.get()) : true).collect(Collectors.toList());
			deltaColumns.add(comparable);
			deltaCombination.setColumnCombinations(deltaColumns);

			if (replaced.isPresent() && context.isFilterFollowMeasureReplacment()) {
				String replacedColumnId = replaced.get().getId();
				deltaCombination.setFilters(deltaCombination.getFilters().stream().map(f -> {
					// Numeric range filters on any column are dropped, by mapping to null and then
					// the nonNull filter, when shouldDiscardNumericRangeFilter holds.
					if (f.getType().equals(FilterType.NUMERICRANGE)) {
						NumericRangeFilter range = null;
						try {
							range = f.toNumericRangeFilter();
						} catch (FilterTypeConversionException exc) {
							// A filter that cannot be converted is kept unchanged rather than
							// failing the variant.
							return f;
						}
						if (shouldDiscardNumericRangeFilter(range, comparable, context.getIndexedSmartsModule())) {
							range = null;
						}
						return range;
					} else if (f.getColumnId().equals(replacedColumnId)) {
						if (f.getType().equals(FilterType.TOP_BOTTOM)) {
							TopBottomFilter topBottom = null;
							try {
								topBottom = f.toTopBottomFilter();
							} catch (FilterTypeConversionException exc) {
								return f;
							}
							TopBottomFilter deltaTopBottom = new TopBottomFilter(topBottom);
							deltaTopBottom.setColumnId(comparable.getId());
							return deltaTopBottom;
						} else if (f.getType().equals(FilterType.NUMERIC)) {
							NumericFilter numeric = null;
							try {
								numeric = f.toNumericFilter();
							} catch (FilterTypeConversionException exc) {
								return f;
							}
							NumericFilter deltaNumeric = new NumericFilter(numeric);
							deltaNumeric.setColumnId(comparable.getId());
							return deltaNumeric;
						}
					}
					return f;
				}).filter(Objects::nonNull).collect(Collectors.toList()));
			}

			IRContent deltaContent = new IRContent(content);
			deltaContent.getCombinations().remove(combination);
			deltaContent.getCombinations().add(deltaCombination);
			deltaContent.setDetails(CompareCardLabel.REPLACE_COMPARABLE_MEASURE.name());
			return deltaContent;
		};

		BiConsumer<IRContent, Double> addCombination = (delta, score) -> {
			delta.setScore(score);
			context.addToResult(delta);
		};

		// Ids of every column in every input combination; a comparable already among them is
		// skipped in both paths below.
		Set<String> inputCols = context.getInputIRContent().getCombinations().stream()
				.flatMap(comb -> comb.getColumnCombinations().stream()).map(c -> c.getId()).collect(Collectors.toSet());
		// Measures with auto grouping are never replaced.
		measures.stream().filter(m -> m.getLeft().getAutoGrouping() == null).forEach(m -> {
			List<String> comparableMeasure = ComparisonUtils
					.findComparableLogicalGroupMeasure(m.getRight().getIdForExpression(), context);
			comparableMeasure.forEach(comparable -> {
				if (!inputCols.contains(comparable)) {
					addCombination.accept(
							createCombination.apply(
									new IRColumn(m.getLeft().getId(), m.getLeft().getAggregation(),
											m.getLeft().getAutoGrouping()),
									new IRColumn(comparable)),
							REPLACE_LOGICAL_GRP_MEASURE_CONFIDANCE);
				}
			});

			// The fallback runs only when the group is empty, not when all its members are already
			// input columns; a measure whose only group member is already in the input gets no
			// variant at all.
			if (comparableMeasure.isEmpty()) {
				List<Pair<IRColumn, ColumnInfo>> candidateMeasures = ComparisonUtils.findComparableMeasures(context,
						requestContext, columns);

				// Candidates are searched from all resolved columns of the combination, not only
				// this measure; at most five without auto grouping and not already in the input
				// are kept, each removing the candidate's own left column id.
				candidateMeasures.stream().filter(candidate -> candidate.getLeft().getAutoGrouping() == null)
						.filter(candidate -> !inputCols.contains(candidate.getRight().getIdForExpression()))
						.limit(RELATED_COMBINATION_LIMIT).forEach(comparable -> {
							addCombination.accept(
									createCombination.apply(
											new IRColumn(comparable.getLeft().getId()),
											new IRColumn(comparable.getRight().getIdForExpression())),
									REPLACE_REPLACE_MEASURE_CONFIDANCE);
						});
			}
		});
	}

	/**
	 * Discards when the comparable column may hold nulls per CommonUtil, when the filter has no
	 * aggregation, or when its aggregation is POST.
	 */
	private boolean shouldDiscardNumericRangeFilter(NumericRangeFilter originalRangeFilter, IRColumn comparable,
			QuickAccessSmartsModule indexedSM) {

		return CommonUtil.isIrColumnWithNulls(comparable, indexedSM)
				|| originalRangeFilter.getFilterAggregation() == null
				|| originalRangeFilter.getFilterAggregation().getPreOrPostAggregation()
						.equals(PreOrPostAggregation.POST);
	}

}
