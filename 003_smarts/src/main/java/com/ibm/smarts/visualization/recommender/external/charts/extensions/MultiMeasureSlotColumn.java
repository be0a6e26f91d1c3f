/*
 * Recommends and completes bindings for a multi-measure chart that has one category column,
 * several value columns and a color slot, which neither method fills. recommend classifies the
 * columns and picks one category. That category is an entity, a high-cardinality mixed column
 * under a top filter, the lowest-cardinality mixed column, or an auto-grouped primary measure. It
 * binds the remaining mixed and measure columns to VALUE, then rejects the result on mismatched
 * aggregations, out-of-scale value ranges or a subclass veto, and finally asks the subclass for a
 * score. bind instead extends a user's partial binding, fills the category and up to ten value
 * bindings, and lists leftovers as unbound.
 */
package com.ibm.smarts.visualization.recommender.external.charts.extensions;

import com.ibm.smarts.combinations.generator.api.IDataColumn;
import com.ibm.smarts.common.modifiers.BaseFilter;
import com.ibm.smarts.common.modifiers.TopBottomFilter;
import com.ibm.smarts.common.modifiers.TopBottomFilterType;
import com.ibm.smarts.common.modifiers.TopBottomFilteringMethod;
import com.ibm.smarts.recommenders.core.utils.Pair;
import com.ibm.smarts.recommenders.core.utils.VisRecommenderUtils;
import com.ibm.smarts.schema.AggregationType;
import com.ibm.smarts.schema.StatisticType;
import com.ibm.smarts.schema.UsageType;
import com.ibm.smarts.visualization.recommender.api.BindingResult;
import com.ibm.smarts.visualization.recommender.api.IBindingResult;
import com.ibm.smarts.visualization.recommender.api.PreferenceLevel;
import com.ibm.smarts.visualization.recommender.api.VisualizationParameters;
import com.ibm.smarts.visualization.recommender.exceptions.BindingException;
import com.ibm.smarts.visualization.recommender.exceptions.InvalidColumnBindingException;
import com.ibm.smarts.visualization.recommender.internal.ChartDescription;
import com.ibm.smarts.visualization.recommender.internal.ChartDescriptionGenerator;
import com.ibm.smarts.visualization.recommender.internal.ExternalRecommendedVisualization;
import com.ibm.smarts.visualization.recommender.internal.charts.ChartElement;
import com.ibm.smarts.visualization.recommender.schema.AutoGrouping;
import com.ibm.smarts.visualization.recommender.schema.Binding;
import com.ibm.smarts.visualization.recommender.schema.EXTRA_BEHAVIOR;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.LongStream;
import java.util.stream.Stream;

public abstract class MultiMeasureSlotColumn extends BaseMultiMeasureSlotChart {

    protected static final long MAX_CATEGORIES = 1;
    /**
     * Default cap on a category column's distinct values; above it, a top/bottom filter is
     * required, reused or created. Read only through getMaxCategoryDistinctCount, so subclasses
     * change it by overriding that method.
     */
    protected static final int MAX_DISTINCT_COUNT = 20;
    protected static final String CATEGORY_SLOT = "CATEGORY";
    protected static final String VALUE_SLOT = "VALUE";
    protected static final String COLOR_SLOT = "COLOR";
    /**
     * Serves both as the group count for an auto-grouped primary measure and as the number of
     * values kept by a generated top filter.
     */
    protected static final int DEFAULT_AUTO_GROUPING_SIZE = 10;
    /**
     * Threshold in decades of log10: 0.7 means a column whose span differs from the overall span
     * by more than about 5x (10^0.7 ≈ 5.01) in either direction is out of scale.
     */
    protected static final double MEASURE_SCALE_LIMIT = 0.7;

    private static final int DISTINCT_AGGREGATIONS_ALLOWED = 1;

    /**
     * Category cap used by recommend when deciding on top filters and candidate mixed columns;
     * StackedArea overrides it to return 40.
     */
    protected int getMaxCategoryDistinctCount() {
        return MAX_DISTINCT_COUNT;
    };

    @Override
    public long getNumberOfChartsElements() {
        return 11;
    }

    private double score;

    @Override
    public double getScore() {
        return score;
    }

    /**
     * Called near the end of recommend, after bindings, filters and auto grouping are attached; it
     * must set the score on the recommendation, and a score of zero or below makes recommend
     * return null. classifications includes an auto-grouped primary measure under ENTITY.
     */
    protected abstract void updateRecommendationScore(
            ExternalRecommendedVisualization recommendation,
            Map<FeatureType, List<IDataColumn>> classifications);

    protected MultiMeasureSlotColumn(String name, String labelId,
            String titleId, String descriptionId, List<ChartElement> elements) {
        super(name, labelId, titleId, descriptionId, elements,
                PreferenceLevel.HIGH);
    }

    /**
     * Default accepts every binding; recommend and bind both call it as a final veto, so a
     * subclass override can reject a chart without touching the selection logic.
     */
    @Override
    public boolean validateBindings(List<IDataColumn> columns,
            List<Binding> bindings) {
        return true;
    }

    /**
     * False for a null or empty list or when any column lacks semantic info; otherwise true only
     * when every column resolves to the same aggregation via getAggregationForColumn with the
     * overrides. Example: SUM, SUM, AVG gives two distinct values, so false.
     */
    protected boolean checkAggregationValuesAllMatch(List<IDataColumn> columns,
            Map<String, AggregationType> modifiedAggrMap) {
        if (columns == null || columns.isEmpty())
            return false;
        if (columns.stream()
                .anyMatch((column -> column.getSemanticInfo() == null)))
            return false;

        return columns.stream().map(col -> VisRecommenderUtils
                .getAggregationForColumn(col, modifiedAggrMap)).distinct()
                .count() == 1;
    }

    /**
     * Maps each column to the values of its MAX_VALUE and MIN_VALUE statistics, in the order
     * getStatistics returns them. A statistic with a null value contributes 0.0, a column with
     * neither statistic gets an empty list, and a repeated column keeps its first entry.
     */
    protected Map<IDataColumn, List<Double>> getMinMaxValues(
            List<IDataColumn> colList) {
        return colList.stream()
                .map(c -> new Pair<IDataColumn, List<Double>>(c,
                        c.getStatistics().stream()
                                .filter(s -> (s
                                        .getType() == StatisticType.MAX_VALUE
                                        || s.getType() == StatisticType.MIN_VALUE))
                                .map(s -> {
                                    if (s.getValue() != null) {
                                        return s.getValue().doubleValue();
                                    }
                                    return 0.0;
                                }).collect(Collectors.toList())))
                .collect(Collectors.toMap(p -> p.getLeft(), p -> p.getRight(),
                        (p1, p2) -> p1));
    }

    protected List<IDataColumn> findOutOfScaleColumns(
            Map<IDataColumn, List<Double>> minMaxValues) {
        // Global maximum and minimum over all lists; an empty list contributes 0.0 to both, and an
        // empty map gives 0.0 and 0.0, which returns an empty list below.
        double maxValue = minMaxValues.entrySet().stream().map(e -> e.getValue())
                .map(l -> l.stream().max(Double::compareTo).orElse(0.0))
                .max(Double::compareTo).orElse(0.0);
        double minValue = minMaxValues.entrySet().stream().map(e -> e.getValue())
                .map(l -> l.stream().min(Double::compareTo).orElse(0.0))
                .min(Double::compareTo).orElse(0.0);
        // Nothing is out of scale when all values are equal, or when the whole range spans at most
        // 1 while its minimum is above 1 in magnitude. Example: 100 to 100.8.
        if (maxValue == minValue || (Math.abs(maxValue - minValue) <= 1 && Math.abs(minValue) > 1))
            return Collections.emptyList();
        List<IDataColumn> columns = minMaxValues.entrySet().stream()
                .filter(e -> {							
                        	// Only columns holding exactly two statistics are tested; columns with
                        	// zero or one are never flagged.
                        	if (e.getValue().size() == 2) {
                        		// When a column's min equals its max its span is zero, so its
                        		// value itself is compared with the global span. Example: global
                        		// span 0..1000 and a constant 50 give 0.05, |log10| = 1.3, so the
                        		// column is flagged.
                        		if (e.getValue().get(0).equals(e.getValue().get(1))) {
                        			return Math.abs(Math.log10(Math.abs(e.getValue().get(0) / (maxValue - minValue)))) > MEASURE_SCALE_LIMIT;
                        		} else {
                        			// Example: global span 0..1000 and a column spanning 0..100
                        			// give a ratio of 0.1 and |log10| = 1 > 0.7, so it is flagged;
                        			// a span of 0..300 gives 0.52 and is kept.
                        			return Math.abs(Math.log10(Math.abs((e.getValue().get(0) - e.getValue().get(1)) 
                				         / (maxValue - minValue)))) > MEASURE_SCALE_LIMIT;
                        		}
                        	}
                        	return false;
                        })
                .map(e -> e.getKey()).collect(Collectors.toList());
        
        return columns;
    }
    
    /**
     * Builds a TOP-by-COUNT filter that keeps DEFAULT_AUTO_GROUPING_SIZE values of columnId. The
     * ranking column is chosen in this order: the primary measure, then a primary dual other than
     * columnId, then the first measure, then the first dual. measures or dual must be non-empty,
     * or dual.get(0) throws.
     */
    private TopBottomFilter createTopBottomFilter(String columnId, List<IDataColumn> measures, List<IDataColumn> dual) {
    	String byColumn;
    	Optional<IDataColumn> primaryMeasure = measures.stream().filter(m -> m.isPrimary()).findFirst();
    	
    	if (!primaryMeasure.isPresent()) {
    		primaryMeasure = dual.stream().filter(m -> m.isPrimary() && !columnId.equals(m.getIdForExpression())).findFirst();
    	}
    	if (!primaryMeasure.isPresent()) {
    		if (!measures.isEmpty()) {
    			byColumn = measures.get(0).getIdForExpression();
    		} else {
    			byColumn = dual.get(0).getIdForExpression();
    		}
    	}else {
    		byColumn = primaryMeasure.get().getIdForExpression();
    	}
    	
    	return new TopBottomFilter(columnId, null, null, TopBottomFilterType.TOP, TopBottomFilteringMethod.COUNT, byColumn, DEFAULT_AUTO_GROUPING_SIZE);
    }

    @Override
    public List<String> getSlots() {
        return Arrays.asList(CATEGORY_SLOT, VALUE_SLOT, COLOR_SLOT);
    }

    /**
     * Returns the bindings whose slot is none of CATEGORY, VALUE or COLOR; bind throws when this
     * is non-empty.
     */
    protected List<Binding> checkWrongBindings(List<Binding> bound) {
        return bound.stream()
                .filter(b -> !b.getSlot().equals(CATEGORY_SLOT)
                        && !b.getSlot().equals(VALUE_SLOT)
                        && !b.getSlot().equals(COLOR_SLOT))
                .collect(Collectors.toList());
    }

    @Override
    public ExternalRecommendedVisualization recommend(String combinationId,
            List<IDataColumn> columns, List<Binding> constraints,
            VisualizationParameters parameters) {

        Map<FeatureType, List<IDataColumn>> classifications = classifyColumns(
                columns);

        // Column id to AutoGrouping; filled only when the primary measure is turned into the
        // category below, which also exempts that column from the top-filter check.
        Map<String, AutoGrouping> autoAroupingMap = new HashMap<>();
        List<BaseFilter> topBottomFilterList = new ArrayList<>();

        List<IDataColumn> entities = classifications.getOrDefault(
                FeatureType.ENTITY, Collections.emptyList());
        List<IDataColumn> measures = classifications.getOrDefault(
                FeatureType.MEASURE, Collections.emptyList());
        List<IDataColumn> duals = classifications.getOrDefault(
                FeatureType.MIXED, Collections.emptyList());
        // Sorted by quantity ascending, ties broken by id, so the lowest-cardinality mixed column
        // is the one picked as category when no entity or filter candidate exists.
        duals = duals.stream().sorted(Comparator.comparing(IDataColumn::getQuantity).thenComparing(IDataColumn::getId))
                .collect(Collectors.toList());
        
        // Non-FACT mixed columns with more distinct values than the category cap; such a column
        // can be the category only under a top filter, and the first one, with the fewest values
        // above the cap, is the one used.
        List<IDataColumn> topBottomCandidateDuals = duals.stream()
        		.filter(d -> !UsageType.FACT.equals(d.getUsageType()) && d.getQuantity() > getMaxCategoryDistinctCount() && !autoAroupingMap.containsKey(d.getIdForExpression()))
        		.collect(Collectors.toList());

        // With no entity or mixed column, the only category is the primary measure grouped into
        // buckets. This needs ALLOW_AUTO_GROUPING, more than two measures (so at least two remain
        // as values) and a primary measure.
        if (entities.isEmpty() && duals.isEmpty()) {
            if (!parameters.getBehaviors()
                    .contains(EXTRA_BEHAVIOR.ALLOW_AUTO_GROUPING)) {
                return null;
            } else {
                if (measures.size() <= 2) {
                    return null;
                }
                Optional<IDataColumn> primary = measures.stream()
                        .filter(col -> col.isPrimary()).findFirst();
                if (!primary.isPresent()) {
                    return null;
                }
                IDataColumn primaryColumn = primary.get();

                entities = new ArrayList<>();
                entities.add(primaryColumn);
                // Stored back so updateRecommendationScore sees the primary measure as the entity.
                classifications.put(FeatureType.ENTITY, entities);

                // Removed from the measure list held in classifications so the category column is
                // not also bound as a value.
                measures.remove(primaryColumn);
                autoAroupingMap.put(primaryColumn.getIdForExpression(),
                        new AutoGrouping(DEFAULT_AUTO_GROUPING_SIZE));
            }
        }

        // The chart takes a single category, so several entity columns cannot be shown.
        if (entities.size() > 1) {
        	return null;
    	}

        if (entities.isEmpty() && duals.isEmpty()) {
        	return null;
        }

        if (measures.isEmpty() && duals.isEmpty()) {
            return null;
        }

        // An entity above the cap is accepted only if an existing top/bottom filter keeps at most
        // the cap and names a by column, or if it has an inclusion/exclusion entry. Otherwise
        // ALLOW_TOP_BOTTOM_FILTER must be set, and a top filter is generated. Example: quantity
        // 35, cap 20, no filters, flag set adds a top-10 filter.
        if (!entities.isEmpty() && !autoAroupingMap
                .containsKey(entities.get(0).getIdForExpression())) {
            if (entities.get(0).getQuantity() > getMaxCategoryDistinctCount()) {
                TopBottomFilter filter = parameters.getColumnTopBottomFilterMap()
                        .get(entities.get(0).getIdForExpression());
                if (filter != null) {
                    if (filter.getDomainSize() > getMaxCategoryDistinctCount()) {
                        return null;
                    } else if (filter.getByColumn() == null) {
                        return null;
                    }
                } else if (parameters.getColumnInclusionExclusionMap()
                        .get(entities.get(0).getIdForExpression()) == null) {
                    if (!parameters.getBehaviors()
                            .contains(EXTRA_BEHAVIOR.ALLOW_TOP_BOTTOM_FILTER)) {
                        return null;
                    } else {
                        topBottomFilterList.add(createTopBottomFilter(entities.get(0).getIdForExpression(), measures, duals));
                    }
                }
            }
        } else if (!topBottomCandidateDuals.isEmpty()) {
        	 TopBottomFilter filter = parameters.getColumnTopBottomFilterMap()
                     .get(topBottomCandidateDuals.get(0).getIdForExpression());
             if (filter != null) {
                 if (filter.getDomainSize() > getMaxCategoryDistinctCount()) {
                     return null;
                 } else if (filter.getByColumn() == null) {
                     return null;
                 }
             } else if (parameters.getColumnInclusionExclusionMap()
                     .get(topBottomCandidateDuals.get(0).getIdForExpression()) == null) {
                 if (!parameters.getBehaviors()
                         .contains(EXTRA_BEHAVIOR.ALLOW_TOP_BOTTOM_FILTER)) {
                     return null;
                 } else {
                     topBottomFilterList.add(createTopBottomFilter(topBottomCandidateDuals.get(0).getIdForExpression(), measures, topBottomCandidateDuals));
                 }
             }
        }

        // Needs at least one measure and caps the value count. Example: one entity, 9 measures and
        // 3 duals give 9+3-1-1 = 10, which is allowed; a fourth dual gives 11 and rejects.
        if (measures.isEmpty()
                || (measures.size() + duals.size() - 1 - entities
                        .size() > 10)) {
            return null;
        }     

        List<Binding> bindings = new ArrayList<>();
        if (!entities.isEmpty()) {
            IDataColumn column = entities.get(0);
            bindings.add(new Binding(
                    Arrays.asList(column.getIdForExpression()), CATEGORY_SLOT));
        } else if (!topBottomCandidateDuals.isEmpty()) {
        	// Also removed from duals so the category column is not bound again as a value.
        	IDataColumn column = topBottomCandidateDuals.remove(0);
        	duals.remove(column);
        	
            bindings.add(new Binding(
                    Arrays.asList(column.getIdForExpression()), CATEGORY_SLOT));
        } else if (!duals.isEmpty()) {
            IDataColumn column = duals.remove(0);
            bindings.add(new Binding(
                    Arrays.asList(column.getIdForExpression()), CATEGORY_SLOT));
        }

        // A multi-measure chart needs at least two value columns left after the category is taken.
        if ((duals.size() + measures.size()) < 2) {
            return null;
        }

        // Duals are bound first, then measures, each as its own VALUE binding.
        duals.forEach(m -> bindings.add(new Binding(
                Arrays.asList(m.getIdForExpression()), VALUE_SLOT)));
        measures.forEach(m -> bindings.add(new Binding(
                Arrays.asList(m.getIdForExpression()), VALUE_SLOT)));

        // Only measure aggregations are compared; mixed columns bound as values are not checked.
        if (!checkAggregationValuesAllMatch(measures,
                parameters.getAggregationMap())) {
            return null;
        }
       
        Map<IDataColumn, List<Double>> minMaxValues = getMinMaxValues(duals);
        // putAll lets a measure's entry replace a dual's for the same column.
        minMaxValues.putAll(getMinMaxValues(measures));

        // One value column far out of scale from the rest rejects the whole chart.
        if (!findOutOfScaleColumns(minMaxValues).isEmpty()) {
            return null;
        }

        if (!validateBindings(columns, bindings)) {
            return null;
        }
        
        // Passed to the recommendation as the set of slots with flexible capacity; VALUE is the
        // only slot holding several columns.
        Set<String> flexibleSlotCapacitySet = new HashSet<>();
        flexibleSlotCapacitySet.add(VALUE_SLOT);
        
        ExternalRecommendedVisualization recommendation =
                new ExternalRecommendedVisualization(this, bindings,
                        getScore(), 0, combinationId, flexibleSlotCapacitySet);

        recommendation.setBaseFilterList(parameters.getBaseFilterList());
        recommendation.setAggregationMap(parameters.getAggregationMap());
        if (!autoAroupingMap.isEmpty()) {
            recommendation.setAutoGroupingMap(autoAroupingMap);
        }
        if (!topBottomFilterList.isEmpty()) {
        	// Generated top filters are appended to the list the recommendation now holds, after
        	// the base filters from parameters.
        	recommendation.getBaseFilterList().addAll(topBottomFilterList);
        }
        // Scored last so the subclass sees the final bindings and classifications.
        updateRecommendationScore(recommendation, classifications);

        if (recommendation.getScore() <= 0) {
            return null;
        }
        Locale locale = parameters != null &&  parameters.getRequestContext() != null ? parameters.getRequestContext().locale : null;
        setNaturalLanguageStrings(recommendation, bindings, columns, locale);
        return recommendation;
    }

    /**
     * Prefers the generic description from genericNLGGeneration; otherwise builds label, title and
     * description from binding parameters and column names. That fallback runs only with a locale,
     * so a null locale and no generic text leave no text set.
     */
    void setNaturalLanguageStrings(
            ExternalRecommendedVisualization recommendation,
            List<Binding> bindings, List<IDataColumn> columns, Locale locale) {
        Optional<ChartDescription> des = genericNLGGeneration(bindings,
                columns, locale);
        if (des.isPresent()) {
            recommendation.setNaturalLanguage(des.get().getLabel(),
                    des.get().getTitle(), des.get().getDescription(), locale);
        } else {
            if (locale != null) {
                Map<String, String> idToName = getMapColumnIdForExpresionToColumnName(
                        columns);
                Map<String, List<String>> p = getParameters(
                        recommendation.getColumnBindings(), idToName);
                p.putAll(ChartDescriptionGenerator.getSpecialParameters(
                        recommendation.getColumnBindings(), idToName));
                recommendation.setNaturalLanguage(getLabel(p, locale),
                        getTitle(p, locale), getDescription(p, locale), locale);
            }
        }
    }

    /**
     * Completes a user's partial binding for this chart. It throws BindingException on unknown
     * slots, returns an empty list when validateBindings vetoes, and otherwise returns one
     * BindingResult flagged when the category or all other bindings are missing.
     */
    @Override
    public List<IBindingResult> bind(Locale locale, List<Binding> bound,
            Map<String, IDataColumn> boundColumnInfo,
            List<IDataColumn> unboundColumns, boolean forceBinding)
            throws BindingException {
        Map<FeatureType, List<IDataColumn>> classifications = classifyColumns(
                unboundColumns);

        List<Binding> bindings = new ArrayList<>(bound);
        List<String> unboundColumnNames = new ArrayList<>();

        // Entities and mixed columns are sorted by quantity ascending, so the lowest-cardinality
        // one fills the category.
        List<IDataColumn> entities = classifications
                .getOrDefault(FeatureType.ENTITY, Collections.emptyList())
                .stream().sorted(Comparator.comparing(IDataColumn::getQuantity))
                .collect(Collectors.toList());
        List<IDataColumn> measures = classifications
                .getOrDefault(FeatureType.MEASURE, Collections.emptyList());
        List<IDataColumn> mixed = classifications
                .getOrDefault(FeatureType.MIXED, Collections.emptyList())
                .stream().sorted(Comparator.comparing(IDataColumn::getQuantity))
                .collect(Collectors.toList());

        List<Binding> wrong = checkWrongBindings(bound);

        if (!wrong.isEmpty()) {
            throw new BindingException(
                    new InvalidColumnBindingException(wrong));
        }

        // A category is added only when the user bound none, with an entity preferred over a mixed
        // column.
        if (bound.stream().noneMatch(b -> b.getSlot().equals(CATEGORY_SLOT))) {
            if (!entities.isEmpty()) {
                bindings.add(new Binding(
                        getIdForExpression(entities.remove(0)), CATEGORY_SLOT));
            } else if (!mixed.isEmpty()) {
                bindings.add(new Binding(getIdForExpression(mixed.remove(0)),
                        CATEGORY_SLOT));
            }
        }

        // Any remaining entities stay unbound, since only one category is allowed.
        entities.forEach(e -> unboundColumnNames.add(e.getIdForExpression()));

        // The VALUE slot holds ten columns minus those the user already bound. Measures fill
        // first, then mixed columns, and the rest are listed unbound. Example: 3 user values and 9
        // measures leave room for 7, so 2 measures and all mixed columns stay unbound. Above ten
        // user values the room is negative and nothing is added.
        long roomForMeasures = 10 - bound.stream()
                .filter(b -> b.getSlot().equals(VALUE_SLOT)).count();
        if (!measures.isEmpty()) {
            long range = measures.size() > roomForMeasures ? roomForMeasures
                    : measures.size();
            // Each mapped element pops the front of measures, so the first range measures are
            // bound in list order.
            bindings.addAll(LongStream.range(0, range)
                    .mapToObj(i -> new Binding(Arrays.asList(
                            measures.remove(0).getIdForExpression()),
                            VALUE_SLOT))
                    .collect(Collectors.toList()));

            measures.forEach(
                    e -> unboundColumnNames.add(e.getIdForExpression()));
            roomForMeasures -= range;
        }

        if (!mixed.isEmpty()) {
            long range = mixed.size() > roomForMeasures ? roomForMeasures
                    : mixed.size();
            bindings.addAll(LongStream.range(0, range)
                    .mapToObj(i -> new Binding(Arrays.asList(
                            mixed.remove(0).getIdForExpression()), VALUE_SLOT))
                    .collect(Collectors.toList()));

            mixed.forEach(e -> unboundColumnNames.add(e.getIdForExpression()));
        }

        boolean isMandatorySlotsMissing = false;

        // Mandatory slots are missing when there is no category binding or no other binding; a
        // COLOR binding alone satisfies the second part.
        Map<Boolean, List<Binding>> partitioned = bindings.stream()
                .collect(Collectors.partitioningBy(
                        b -> b.getSlot().equals(CATEGORY_SLOT)));

        if (partitioned.getOrDefault(true, Collections.emptyList()).isEmpty()
                || partitioned.getOrDefault(false, Collections.emptyList())
                        .isEmpty()) {
            isMandatorySlotsMissing = true;
        }

        BindingResult binding = new BindingResult(locale, getName(), bindings,
                unboundColumnNames, 0, preference, isMandatorySlotsMissing);

        // Validated against unboundColumns only, so a subclass check sees no column info for
        // columns the user bound.
        if (!validateBindings(unboundColumns, binding.getBinding())) {
            return Collections.emptyList();
        }

        // Description text uses both the user-bound and the unbound columns.
        Stream<IDataColumn> boundColumns = boundColumnInfo.entrySet().stream()
                .map(Map.Entry::getValue);
        List<IDataColumn> columns = Stream.concat(boundColumns, unboundColumns.stream()).collect(Collectors.toList());
        Optional<ChartDescription> des = genericNLGGeneration(bindings,
                columns, locale);
        if (des.isPresent()) {
            binding.setNaturalLanguage(des.get().getLabel(),
                    des.get().getTitle(), des.get().getDescription(), locale);
        } else {
            addNaturalLanguageToBinding(locale, columns, binding);
        }
        return Arrays.asList(binding);

    }

}
