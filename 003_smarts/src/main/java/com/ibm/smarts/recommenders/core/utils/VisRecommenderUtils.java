/*
 * Static helpers for the chart recommender. They include a capped cartesian product, an assignment
 * of category and measure features to chart axes, and id-keyed maps of columns, filters and hidden
 * items. They also cover aggregation lookup, the pairing of planned and actual columns, and the
 * gathering of logical groups from a module.
 */
package com.ibm.smarts.recommenders.core.utils;

import com.ibm.bi.platform.moser.common.generated.metadata.ItemType;
import com.ibm.smarts.combinations.generator.api.IDataColumn;
import com.ibm.smarts.common.modifiers.BaseFilter;
import com.ibm.smarts.common.modifiers.FilterType;
import com.ibm.smarts.common.modifiers.FilterTypeConversionException;
import com.ibm.smarts.common.modifiers.InclusionExclusionFilter;
import com.ibm.smarts.common.modifiers.TopBottomFilter;
import com.ibm.smarts.schema.AggregationType;
import com.ibm.smarts.schema.LogicalGroup;
import com.ibm.smarts.schema.SmartsModule;
import com.ibm.smarts.visualization.recommender.internal.charts.StdChartConcepts;
import com.ibm.smarts.visualization.recommender.internal.modeling.AxisType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

public class VisRecommenderUtils {

	/**
	 * Cap on the running product of list sizes, past which reduceConceptsInList trims lists.
	 */
	private static final int COMBINATION_LIMIT = 256;

	private VisRecommenderUtils() {
		// This class is intended to be used only for static functionalities
	}

	public static enum FeatureType {
		CATEGORY,
		MEASURE
	}

	/**
	 * Recursive product; empty input gives one empty combination, and any empty list gives no
	 * combinations. [[a, b], [c]] gives [[a, c], [b, c]]. Input lists are trimmed in place and
	 * must be mutable.
	 */
	public static <T> List<List<T>> cartesianProduct(List<List<T>> lists) {
		List<List<T>> results = new ArrayList<>();

		if (lists.isEmpty()) {
			results.add(new ArrayList<T>());
			return results;
		}
		reduceConceptsInList(lists);

		List<T> first = lists.get(0);
		List<List<T>> innerProducts = cartesianProduct(lists.subList(1, lists.size()));
		for (T element : first) {
			for (List<T> product : innerProducts) {
				List<T> result = new ArrayList<>();
				result.add(element);
				result.addAll(product);
				results.add(result);
			}
		}
		return results;
	}

	/**
	 * Multiplies sizes before trimming, so the product keeps original sizes. With sizes 10, 10, 10
	 * the product reaches 1000 at the third list, which is cut to elements equal to its first.
	 * Every later list with over one element is cut the same way.
	 */
	private static <T> void reduceConceptsInList(List<List<T>> lists) {
		int totalCalls = 1;
		for (List<T> concepts : lists) {
			totalCalls *= concepts.size();
			if ((totalCalls > COMBINATION_LIMIT) && (concepts.size() > 1) && (concepts.get(0) != null)) {
				concepts.removeIf(f -> !f.equals(concepts.get(0)));
			}
		}
	}

	/**
	 * Fills up to numberOfFeattures slots, first from preferred axes still free in preference
	 * order, then from the rest of avail. Each taken axis is removed from the shared avail list.
	 */
	private static List<AxisType> assignToAxis(int numberOfFeattures, List<AxisType> avail, List<AxisType> prefered) {
		List<AxisType> preferedAndAvailable = prefered.stream().filter(avail::contains).collect(Collectors.toList());
		return IntStream.range(0, numberOfFeattures).boxed().map(i -> {
			if (!preferedAndAvailable.isEmpty()) {
				AxisType t = preferedAndAvailable.remove(0);
				avail.remove(t);
				return t;
			}
			if (!avail.isEmpty()) {
				return avail.remove(0);
			}
			return null;
		}).filter(Objects::nonNull).collect(Collectors.toList());
	}

	/**
	 * Categories claim axes before measures. For 3 categories and 2 measures, categories get X,
	 * SERIES, Y; measures get only SIZE, because the second measure finds no axis left.
	 */
	public static Map<FeatureType, List<AxisType>> mapFeaturesOnAxes(int numberOfCategories, int numberOfMeasures) {
		EnumMap<FeatureType, List<AxisType>> mappings = new EnumMap<>(FeatureType.class);
		List<AxisType> avail = new ArrayList<>();
		avail.add(AxisType.X);
		avail.add(AxisType.Y);
		avail.add(AxisType.SERIES);
		avail.add(AxisType.SIZE);

		mappings.put(FeatureType.CATEGORY, assignToAxis(numberOfCategories, avail, Arrays.asList(AxisType.X, AxisType.SERIES)));
		mappings.put(FeatureType.MEASURE, assignToAxis(numberOfMeasures, avail, Arrays.asList(AxisType.Y, AxisType.SIZE)));
		return mappings;
	}

	public static Map<String, String> getColumnIdNameMap(Set<IDataColumn> columns) {
		// On duplicate ids the first column met in set iteration order wins.
		return columns.stream().collect(Collectors.toMap(IDataColumn::getIdForExpression, IDataColumn::getName, (c1, c2) -> c1));
	}

	/**
	 * Returns (actual, planned) only when both concepts occur, otherwise null; if several members
	 * share a concept, the last one wins.
	 */
	public static Pair<String, String> getColsWithPlannedActualConcept(LogicalGroup lg) {
		boolean isPlanned = false;
		boolean isActual = false;
		String actualColumn = null;
		String plannedColumn = null;
		for (LogicalGroup.Member m : lg.getMember()) {
			String memberConcept = m.getAttribute().getConceptID();
			if (memberConcept.equals(StdChartConcepts.PLANNED.getId())) {
				isPlanned = true;
				plannedColumn = m.getIdForExpression();
			} else if (memberConcept.equals(StdChartConcepts.ACTUAL.getId())) {
				isActual = true;
				actualColumn = m.getIdForExpression();
			}
		}
		return isPlanned && isActual ? new Pair<>(actualColumn, plannedColumn) : null;
	}

	/**
	 * Keeps only TOP_BOTTOM filters, drops those whose conversion fails, keys by column id with
	 * the first winning; null input gives an empty unmodifiable map.
	 */
	public static Map<String, TopBottomFilter> getFiltersTopBottomFilters(List<BaseFilter> baseFilters) {
		if (baseFilters == null) {
			return Collections.emptyMap();
		}
		return baseFilters.stream()
			.filter(bf -> bf.getType().equals(FilterType.TOP_BOTTOM))
			.map(bf -> {
				try {
					return bf.toTopBottomFilter();
				} catch (FilterTypeConversionException e) {
					return null;
				}
			})
			.filter(Objects::nonNull)
			.collect(Collectors.toMap(f -> f.getColumnId(), f -> f, (f1, f2) -> f1));
	}
	
	/**
	 * Same rules as the top/bottom variant, applied to INCLUSION_EXCLUSION filters.
	 */
	public static Map<String, InclusionExclusionFilter> getFiltersInclusionExclusionFilters(List<BaseFilter> baseFilters) {
		if (baseFilters == null) {
			return Collections.emptyMap();
		}
		return baseFilters.stream()
			.filter(bf -> bf.getType().equals(FilterType.INCLUSION_EXCLUSION))
			.map(bf -> {
				try {
					return bf.toInclusionExclusionFilter();
				} catch (FilterTypeConversionException e) {
					return null;
				}
			})
			.filter(Objects::nonNull)
			.collect(Collectors.toMap(f -> f.getColumnId(), f -> f, (f1, f2) -> f1));
	}

	public static List<LogicalGroup> getAggregatedLogicalGroups(SmartsModule smartsModule) {
		// Dataset-level groups come first, followed by module-level groups.
		return Stream.concat(smartsModule.getDatasets().stream().flatMap(ds -> ds.getLogicalGroups().stream()),
			smartsModule.getLogicalGroups().stream())
			.collect(Collectors.toList());
	}

	/**
	 * Precedence: an explicit map entry, then the column's semantic default, else NONE.
	 */
	public static AggregationType getAggregationForColumn(IDataColumn column, Map<String, AggregationType> aggregationMap) {
		AggregationType aggregation = AggregationType.NONE;
		if (aggregationMap.get(column.getIdForExpression()) != null) {
			aggregation = aggregationMap.get(column.getIdForExpression());
		} else if (column.getSemanticInfo() != null) {
			aggregation = column.getSemanticInfo().getDefaultAggregation();
		}
		return aggregation;
	}

	/**
	 * A query item's id is preferred over a named set's; items with neither are dropped.
	 */
	public static List<String> getHiddenIdsFromItems(List<ItemType> hiddenItems) {
		return hiddenItems.stream().map(itemType -> {
			if (itemType.getQueryItem() != null) {
				return itemType.getQueryItem().getIdForExpression();
			}
			if (itemType.getNamedSet() != null) {
				return itemType.getNamedSet().getIdForExpression();
			}
			return null;
		}).filter(Objects::nonNull).collect(Collectors.toList());
	}

	/**
	 * Items with neither query item nor named set are keyed by the empty string, so they collapse
	 * into one entry; the first item wins on any duplicate key.
	 */
	public static Map<String, ItemType> getIdToHiddenItemMap(List<ItemType> hiddenItems) {
		return hiddenItems.stream().collect(Collectors.toMap(k -> {
			if (k.getQueryItem() != null) {
				return k.getQueryItem().getIdForExpression();
			}
			if (k.getNamedSet() != null) {
				return k.getNamedSet().getIdForExpression();
			}
			return ""; //$NON-NLS-1$
		}, v -> v, (a, b) -> a));
	}
}
