package com.ibm.smarts.content.recommender.internal.pipeline.content;

import com.ibm.smarts.content.recommender.api.ContentException;
import com.ibm.smarts.content.recommender.internal.SmartsStatus;
import com.ibm.smarts.content.recommender.internal.context.CandidateCombination;
import com.ibm.smarts.content.recommender.internal.context.ContentsContext;
import com.ibm.smarts.content.recommender.internal.util.QuickAccessSmartsModule;
import com.ibm.smarts.schema.AggregationType;
import com.ibm.smarts.schema.BaseObject;
import com.ibm.smarts.schema.BivariateStatistics;
import com.ibm.smarts.schema.ColumnInfo;
import com.ibm.smarts.schema.DatasetInfo;
import com.ibm.smarts.schema.FieldRecommendationRecord;
import com.ibm.smarts.schema.Statistic;
import com.ibm.smarts.schema.StatisticType;
import com.ibm.smarts.schema.util.ColumnIdentifier;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.BiPredicate;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Related Content Analysis step in Content Selection Pipeline.
 * This step selects combinations of related KPI's using the following information:
 * Hierarchy, Planned-to-Actual and correlation
 * Obvious pairing rules are enforced, such as not combining pairs of KPI's that are strongly correlated.
 * Scoring will use some provided bias.
 */
public class RelatedContentAnalysis implements IContentStep {

    // weights/scoring constants
    private static final double SCORE_INTERESTING_FIELDS = 0.35;
    private static final double SCORE_PREFERRED_CONCEPTS = 0.75d;
    private static final double SCORE_RELATED_FIELDS = 0.45d;
    private static final double SCORE_ALL_PRIMARY_SECONDARY_TOPICS = 0.4d;
    private static final double SECONDARY_SIMILARITY_SCALING_FACTOR = 0.5d;

    // not combining pairs of KPI's that are sufficiently correlation
    private static final double HIGH_CORRELATION = 0.5d, MODERATE_CORRELATION = 0.01d, SLIGHT_CORRELATION = 0.0d, CEILING_CORRELATION = 0.9d;

    // Constants for controlling the maximum number of combinations we will process.
    private static final int MAX_COMBINATIONS_COUNT_PER_TUPLE_SIZE = 500,
                             COMBINATIONS_COUNT_FACTOR_PER_TUPLE_SIZE = 10;
    // Don't consider fields with density at or below this threshold in combinations
    private static final float MINIMUM_DENSITY = 0.1f;

    /*
     * Constants for controlling the maximum number of candidates we will consider per tuple size and type This prevents
     * blow up caused by huge numbers of columns in a single type e.g. 300 locations with max tuple size of 3
     */
    private static final int MAX_COLUMNS_PER_TYPE = 100;
    private static final double HIGH_SCORE = 1E06;

    private static class RelatedCombination {

        private Set<ColumnInfo> combination = new HashSet<>();
        double correlationScore = 0.0d;
        double    score = 0.0d;

        public Set<ColumnInfo> getCombination() {
            return combination;
        }

        /**
         * Ids are sorted so the key does not depend on HashSet iteration order. The key gives a
         * stable tie-break between combinations with equal scores.
         */
        public String getSortKey() {
            List<String> keys = combination.stream().map(ColumnInfo::getIdForExpression).collect(Collectors.toList());
            keys.sort((p1, p2) -> p1.compareTo(p2));
            return keys.toString();
        }

        public double getCorrelationScore() {
            return correlationScore;
        }

        public void setCorrelationScore(double s) {
            // Scores are rounded to 3 decimals so equal-looking scores compare equal in sorting
            // and in equals. For example, 0.12345 is stored as 0.123.
            this.correlationScore = Math.round(s * 1000) / 1000.0d;
        }

        public double getScore() {
            return score;
        }

        public void setScore(double s) {
            this.score = Math.round(s * 1000) / 1000.0d;
        }

        /**
         * Equality includes both scores, so a set can hold two entries with the same columns but
         * different scores.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o)
                return true;
            if (!(o instanceof RelatedCombination))
                return false;
            RelatedCombination that = (RelatedCombination)o;
            return Double.compare(that.getCorrelationScore(), getCorrelationScore()) == 0
                   && Double.compare(that.getScore(), getScore()) == 0 && Objects.equals(getCombination(), that.getCombination());
        }

        @Override
        public int hashCode() {
            return Objects.hash(getCombination(), getCorrelationScore(), getScore());
        }
    }

    private static class SelectionContext {

        final QuickAccessSmartsModule indexedSM;
        final Map<String, Float> influencersSet;
        final Map<String, Float> interestingSet;
        final String focusFieldIdForExpr;
        final ColumnIdentifier focusColumnIdentifier;
        final DatasetInfo datasetInfo;
        final Map<ColumnIdentifier, Map<ColumnIdentifier, BivariateStatistics>> allBivariates;
        final Map<ColumnIdentifier, BivariateStatistics> focalBivariates;
        final Set<String> secondaryTopics;
        final int maxCombinationSize;
        int maxColumnCombinations = MAX_COMBINATIONS_COUNT_PER_TUPLE_SIZE;

        Map<String, Set<String>> joinableColumns = Collections.emptyMap();

        Optional<String> inclusionFilterField = Optional.empty();

        SelectionContext(QuickAccessSmartsModule indexedSM,
                         Map<String, Float> interestingSet,
                         Map<String, Float> influencersSet,
                         String focusFieldIdForExpr,
                         Set<String> secondaries,
                         int maxCombinationSize) {
            this.indexedSM = indexedSM;
            this.influencersSet = influencersSet;
            this.interestingSet = interestingSet;
            this.focusFieldIdForExpr = focusFieldIdForExpr;
            this.maxCombinationSize = maxCombinationSize;
            // reitreve from indexedSM
            datasetInfo = indexedSM.getDatasetInfo(focusFieldIdForExpr);
            focusColumnIdentifier = indexedSM.getColumnIdentifier(focusFieldIdForExpr);
            // get bivariates for dataset
            allBivariates = indexedSM.getAllBivariatesByDatasetId(datasetInfo.getId());
            // get bivariates for focusColumn
            focalBivariates = indexedSM.getBivariates(focusColumnIdentifier);

            secondaryTopics = secondaries;
        }
    }

    /*
    * An <code>enum</code> to represent the various types of columns.
    */
    private enum ColumnType {
        CATEGORY(1),
        LOCATION(2),
        MEASURE(3),
        TEMPORAL(4),
        MONETARY(5);

        private int id;

        ColumnType(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }

    /**
     * Generates all possible combinations of the given elements as a list of lists
     *
     * @param elements
     * @param maxTupleSize
     * @return
     */
    private static List<List<ColumnType>> getCombinations(Set<ColumnType> focusColumnTypes, List<ColumnType> elements, int maxTupleSize, BiPredicate<Set<ColumnType>, int[]> tupleValidator) {

        List<List<ColumnType>> result = new ArrayList();

        // The base case lists single types without running the validator. Size-1 tuples are
        // therefore kept even when a larger tuple holding that type would be rejected.
        if (maxTupleSize == 1) {
            result.addAll(elements.stream().map(e -> {
                List<ColumnType> list = new ArrayList();
                list.add(e);
                return list;
            }).collect(Collectors.toList()));
            return result;
        }

        List<List<ColumnType>> subsets = getCombinations(focusColumnTypes, elements, maxTupleSize - 1, tupleValidator);

        // Packs the per-type counts into one int, one decimal digit per type. For example, counts
        // {1,0,2,0,0} give 10200. This holds only while every count is below 10 and the tuple
        // stays short enough to fit in an int.
        Function<int[],Integer> encode = values -> {
           int sum = 0;
           for(int bucket: values){
               sum = sum * 10 + bucket;
           }
           return sum;
        };

        Set<Integer> observed = new HashSet<>();

        for (List<ColumnType> subset : subsets) {
            // The recursive result lists the longest tuples first and the shorter ones after, so
            // the first shorter subset ends the extension loop.
            if (subset.size() == (maxTupleSize - 1)) {

                for (ColumnType element : elements) {
                    List<ColumnType> combination = new ArrayList<>(subset);
                    combination.add(element);

                    // The counting logic relies on the uniqueness of the enumerations
                    int buckets[] = new int[ColumnType.values().length];
                    // Each column type's id is used as a 1-based bucket index, so ids must stay
                    // 1..5 and unique. Adding an enum constant needs a matching id, or the bucket
                    // array overflows or counts collide.
                    combination.forEach(t -> buckets[t.getId()-1]++);

                    if(tupleValidator.test(focusColumnTypes, buckets)) {
                        int coded = encode.apply(buckets);
                        // Only one ordering of each multiset of types is kept. For example,
                        // [CATEGORY, MEASURE] and [MEASURE, CATEGORY] encode the same, so only the
                        // first one found is added.
                        if (observed.add(coded)) {
                            result.add(combination);
                        }
                    }
                }
            } else {
                break;
            }
        }
        // The shorter tuples are appended after the longest ones. Each call therefore returns
        // every valid size from maxTupleSize down to 1, longest first.
        result.addAll(subsets);
        return result;
    }

    /**
     * Generates all possible combinations of the given elements as a list of lists
     *
     * @param <T> element type
     * @param tuples
     * @return
     */
    private static <T> List<List<T>> cartesianProduct(List<List<T>> tuples) {

        List<List<T>> results = new ArrayList<>();

        // An empty input yields one empty tuple, not an empty list. Each recursion level then
        // prefixes onto it, and the product of zero lists is one empty combination.
        if (tuples.isEmpty()) {
            results.add(Collections.emptyList());
            return results;
        }

        List<T> first = tuples.get(0);
        List<List<T>> innerProducts = cartesianProduct(tuples.subList(1, tuples.size()));
        return first.stream().flatMap(e ->
                                          innerProducts.stream().map(inner -> {
                                              List<T> result = new ArrayList<>();
                                              result.add(e);
                                              result.addAll(inner);
                                              return result;
                                          })
        ).collect(Collectors.toList());
    }

    /**
     * Only the largest non-NaN statistic is tested, and both bounds are exclusive. A null
     * statistics object, or one with only NaN values, counts as not correlated.
     */
    private boolean isCorrelated(BivariateStatistics biv, double floorThreshold, double ceilingThreshold) {
        if(biv == null) {
            return false;
        }

        // the highest non-NaN statistic must lie between the thresholds
        Optional<Statistic> highestCorrelation =
            biv.getStatistics().stream()
                    .filter(s -> !Double.isNaN(s.getValue().floatValue()))
                    .max(Comparator.comparing(s -> s.getValue().floatValue()));

        return highestCorrelation.isPresent() &&
                highestCorrelation.get().getValue().floatValue() > floorThreshold &&
                highestCorrelation.get().getValue().floatValue() < ceilingThreshold;
    }

    /**
     * Are bivariates available for the pair of columns?
     *
     * @param context selection context information
     * @param specialId1   first column
     * @param specialId2   second column
     * @return true if bivariates exists
     */
    private boolean isBivariateAvailable(SelectionContext context, ColumnIdentifier specialId1, ColumnIdentifier specialId2) {
        // Checks only that both columns have some bivariate entry, not that the pair itself has
        // one.
        return context.allBivariates.containsKey(specialId1) && context.allBivariates.containsKey(specialId2);
    }

    /**
     * Are these columns both belong to the same dataset?
     *
     * @param specialId1   first column
     * @param specialId2   second column
     * @return true iff both are part of the same dataset
     */
    private boolean isInSameDataset(ColumnIdentifier specialId1, ColumnIdentifier specialId2) {
        // check if both are part of the same dataset
        return specialId1.datasetId.equals(specialId2.datasetId);
    }

    /**
     * Are these columns correlated between the given thresholds?
     *
     * @param context selection context information
     * @param specialId1   first column
     * @param specialId2   second column
     * @return true if they are correlated
     */
    private boolean isCorrelated(SelectionContext context, ColumnIdentifier specialId1, ColumnIdentifier specialId2, double floorThresh, double ceilingThresh) {
        // The lookup is directional, from specialId1 to specialId2. Only the shown order is
        // checked, not the reverse.
        if (context.allBivariates.containsKey(specialId1) && context.allBivariates.get(specialId1).containsKey(specialId2)) {
            return isCorrelated(context.allBivariates.get(specialId1).get(specialId2), floorThresh, ceilingThresh);
        }
        return false;
    }

    /**
     * Determines the correlation between the specifed pair of columns
     *
     * @param biv the pre-computed statistics
     * @param ceilingThreshold correlations at or above this threshhold are ignored
     * @return the highest correlation value, or 0 if none qualifies
     */
    private double correlation(BivariateStatistics biv, double ceilingThreshold) {

         Optional<Statistic> highestCorrelation =
            biv.getStatistics().stream()
                    .filter(s -> !Double.isNaN(s.getValue().floatValue()))
                    .max(Comparator.comparing(s -> s.getValue().floatValue()));

        // A value at or above the ceiling yields 0, the same as having no statistics. For example,
        // with ceiling 0.9, a value of 0.95 contributes nothing.
        if (highestCorrelation.isPresent() && highestCorrelation.get().getValue().floatValue() < ceilingThreshold) {
            return highestCorrelation.get().getValue().floatValue();
        } else {
            return 0.0d;
        }
    }

    private double findCorrelation(SelectionContext selectionContext, ColumnIdentifier col1, ColumnIdentifier col2, double ceilingThreshold) {
        if (selectionContext.allBivariates.containsKey(col1) && selectionContext.allBivariates.get(col1).containsKey(col2)) {
            return correlation(selectionContext.allBivariates.get(col1).get(col2), ceilingThreshold);
        } else {
            return 0.0d;
        }
    }

    private RelatedCombination createRelatedCombinations(SelectionContext context, List<ColumnInfo> relatedColumns) {
        RelatedCombination relCombo = new RelatedCombination();
        double score = 0;

        // add focus Field to combination
        relCombo.getCombination().add(context.focusColumnIdentifier.getColumnInfo());

        // add the related columns
        relCombo.getCombination().addAll(relatedColumns);

        // add up correlation scores between all pairs of columns
        score = addScoreNonFocalPairs(context, relatedColumns);

        // weight correlation between the focus metric has double the weight of non-focus metric
        score += 2 * addScoreFocalPairs(context, relatedColumns);

        score = Math.round(score * 1000) / 1000d;
        relCombo.setCorrelationScore(score);
        return relCombo;
    }

    /**
     * Sum the bivariate scores for every pair of columns that is not the focus metric, the primary topic
     */
    private double addScoreNonFocalPairs(SelectionContext context, List<ColumnInfo> relatedColumns) {
        double score = 0.0d;
        // loop through pairs of non-focal columns
        for (int ii = 0; ii < relatedColumns.size(); ii++)
            for (int jj = ii + 1; jj < relatedColumns.size(); jj++) {
                ColumnInfo colInfo = relatedColumns.get(ii);
                ColumnInfo otherColInfo = relatedColumns.get(jj);

                score += adjustForObviousness(getBivariates(context.indexedSM, context.focusColumnIdentifier.columnIdForExpression, colInfo, otherColInfo));

            }
        return score;
    }

    /**
     * For pairs of metrics with a score above HIGH_CORRELATION (0.5) the excess is subtracted, as the relation is obvious
     *
     * @param bivariateScore
     * @return
     */
    private double adjustForObviousness(double bivariateScore) {
        // Correlation above 0.5 lowers the score instead of raising it. For example, 0.8 becomes
        // -0.3, while 0.4 stays 0.4.
        if (bivariateScore > HIGH_CORRELATION) {
            return HIGH_CORRELATION - bivariateScore;
        } else {
            return bivariateScore;
        }
    }

    /**
     * Sum the bivariate scores between the focus metric and every related column
     * @param context
     * @return
     */
    private double addScoreFocalPairs(SelectionContext context, List<ColumnInfo> relatedColumns) {
        double score = 0.0d;
        // loop over focal metric and all others
        for (ColumnInfo otherColInfo : relatedColumns) {
            score += adjustForObviousness(getBivariates(context.indexedSM, context.focusColumnIdentifier.columnIdForExpression, context.focusColumnIdentifier.getColumnInfo(), otherColInfo));
        }
        return score;
    }

    private double getBivariates(QuickAccessSmartsModule indexedSM, String focusFieldIdForExpr, ColumnInfo colInfo, ColumnInfo otherColInfo) {

        // A column paired with itself contributes 0.
        if (!otherColInfo.getIdForExpression().equals(colInfo.getIdForExpression())) {

            DatasetInfo ds = indexedSM.getDatasetInfo(focusFieldIdForExpr);

            // "bucketize" bivariates by DatasetInfo
            Map<ColumnIdentifier, Map<ColumnIdentifier, BivariateStatistics>> allBivariates = indexedSM.getAllBivariatesByDatasetId(ds.getId());

            // The bivariates are looked up by the focus field's dataset, so columns from joined
            // datasets usually find no entry and score 0.
            Map<ColumnIdentifier, BivariateStatistics> bivs = allBivariates.get(indexedSM.getColumnIdentifier(otherColInfo.getIdForExpression()));
            if (bivs != null) {
                BivariateStatistics stats = bivs.get(indexedSM.getColumnIdentifier(colInfo.getIdForExpression()));
                if (stats != null) {
                    Optional<Double> st = stats.getStatistics().stream().map(s -> s.getValue().doubleValue()).filter(d -> !Double.isNaN(d)).max(Comparator.comparingDouble(d -> d.doubleValue()));
                    if (st.isPresent()) {
                        return st.get().doubleValue();
                    }
                }
            }
        }

        return 0.0d;
    }

    private List<RelatedCombination> findCombinations(SelectionContext selectionContext){
        // Return value
        List<RelatedCombination> result = new ArrayList<>();
        boolean noFoundMeasure = false;


        Set<Set<ColumnIdentifier>> observedTuples = new java.util.HashSet<>();

        // The cap per tuple size is the scope's maxColumnCombinations times 10, never more than
        // 500. For example, a scope value of 20 gives min(200, 500) = 200. A scope value of 0 or
        // less gives a cap of 0 or less, and Stream.limit throws on a negative value.
        int combinationsNumber = Math.min(selectionContext.maxColumnCombinations * COMBINATIONS_COUNT_FACTOR_PER_TUPLE_SIZE, MAX_COMBINATIONS_COUNT_PER_TUPLE_SIZE);

        BiConsumer<Map<ColumnType, List<ColumnInfo>>,String> getColumns =  (columnsByType,datasetId)-> {
            // Measure and monetary columns also need a default aggregation other than NONE. Every
            // type needs density above the minimum.
            Predicate<ColumnInfo> hasGoodAggrAndDensity = ci -> ci.getDefaultAggregation() != null && !ci.getDefaultAggregation().equals(AggregationType.NONE) && hasMinimumDensity(ci);
            // When no joinable list exists for the focus column, every column passes. Otherwise,
            // only columns named in that list pass.
            Predicate<ColumnInfo> isJoinable = ci -> !selectionContext.joinableColumns.containsKey(selectionContext.focusColumnIdentifier.columnIdForExpression) || selectionContext.joinableColumns.get(selectionContext.focusColumnIdentifier.columnIdForExpression).contains(ci.getIdForExpression());
            columnsByType.computeIfAbsent(ColumnType.CATEGORY, columnType -> new ArrayList<>()).addAll(selectionContext.indexedSM.getCategoricals(datasetId).stream().filter(ci -> hasMinimumDensity(ci) && isJoinable.test(ci)).collect(Collectors.toList()));
            columnsByType.computeIfAbsent(ColumnType.MEASURE, columnType -> new ArrayList<>()).addAll(selectionContext.indexedSM.getMeasures(datasetId).stream().filter(ci -> hasGoodAggrAndDensity.test(ci) && isJoinable.test(ci)).collect(Collectors.toList()));
            columnsByType.computeIfAbsent(ColumnType.LOCATION, columnType -> new ArrayList<>()).addAll(selectionContext.indexedSM.getLocationColumns(datasetId).stream().filter(ci -> hasMinimumDensity(ci) && isJoinable.test(ci)).collect(Collectors.toList()));
            columnsByType.computeIfAbsent(ColumnType.MONETARY, columnType -> new ArrayList<>()).addAll(selectionContext.indexedSM.getMonetaryColumns(datasetId).stream().filter(ci -> hasGoodAggrAndDensity.test(ci) && isJoinable.test(ci)).collect(Collectors.toList()));
            columnsByType.computeIfAbsent(ColumnType.TEMPORAL, columnType -> new ArrayList<>()).addAll(selectionContext.indexedSM.getTemporalColumns(datasetId).stream().filter(ci -> hasMinimumDensity(ci) && isJoinable.test(ci)).collect(Collectors.toList()));
        };

        if (selectionContext.datasetInfo != null) {
            ColumnIdentifier focusColumnIdentifier = selectionContext.focusColumnIdentifier;

            // A utility map to contain the various columns using an enumeration
            // to catalog the categories
            EnumMap<ColumnType,List<ColumnInfo>> columnsByType =  new EnumMap<>(ColumnType.class);

            getColumns.accept(columnsByType, focusColumnIdentifier.datasetId);

            if (selectionContext.joinableColumns.containsKey(selectionContext.focusColumnIdentifier.columnIdForExpression)) {
                Set<String> joinableDatasetIds = extractDatasetIds(selectionContext.joinableColumns.get(selectionContext.focusColumnIdentifier.columnIdForExpression), selectionContext);
                for (String datasetId : joinableDatasetIds) {
                    if (!datasetId.equals(focusColumnIdentifier.datasetId)) {
                        getColumns.accept(columnsByType, datasetId);
                    }
                }
            }

            // This reads MEASURE and MONETARY without a null check. That is valid because
            // getColumns always creates all five lists, even when they are empty.
            if (columnsByType.get(ColumnType.MEASURE).isEmpty() && columnsByType.get(ColumnType.MONETARY).isEmpty()) {
                noFoundMeasure = true;
            }

            // With a maximum size of 1 or less, the only result is the focus field alone.
            if (selectionContext.maxCombinationSize <= 1) {
                result.add(createRelatedCombinations(selectionContext, Collections.emptyList()));
            } else {
                result.addAll(addCombinations(selectionContext,columnsByType));
            }
        }

        // score combinations, so they can be sorted
        setScoreForPreferredSorting(result, selectionContext);

        // group the result set by the number of columns kept in a Map with the number of the columns as key
        Map<Integer, List<RelatedCombination>> resultsByTupleSize = result.stream().collect(Collectors.groupingBy(r -> r.getCombination().size()));

        // Two tuples are similar when some column found only in the observed tuple is highly
        // correlated (above 0.5) with some column found only in the candidate tuple. Columns with
        // the same expression id are never compared with each other.
        BiPredicate<Set<ColumnIdentifier>, Set<ColumnIdentifier>> similar =
            (related, observed) -> {
           Stream<ColumnIdentifier> disObserved = observed.stream().filter(r -> !related.contains(r));
           return disObserved.anyMatch(col1 ->
            {
                Stream<ColumnIdentifier> disCombo = related.stream().filter(r -> !observed.contains(r));
                return disCombo.filter(col2 -> !col1.columnIdForExpression.equals(col2.columnIdForExpression)).anyMatch(col2 ->
                        isCorrelated(selectionContext, col1,col2, HIGH_CORRELATION, Double.MAX_VALUE)
                );
            }
        );};
        // For each tuple size, filter away the lesser combinations
        Function<ColumnInfo,ColumnIdentifier> convertToColumnIdentifier = col -> {
            ColumnIdentifier colId = new ColumnIdentifier(selectionContext.focusColumnIdentifier.datasetId,col.getId(), col.getIdForExpression());
            colId.setColumnInfo(col);
            return colId;
        };

        List<RelatedCombination> results = resultsByTupleSize.entrySet().stream().flatMap(e -> e.getValue().stream()
               // sort with descending scores
               .sorted(
                       Comparator.comparingDouble(RelatedCombination::getScore).thenComparing(RelatedCombination::getSortKey).reversed()
               )
               // limit the number of combinations per tuple size
               .limit(combinationsNumber)
               // now filter remaining tuples discarding the similar ones
               .filter(rel ->
                       {
                           Set<ColumnIdentifier> columns =  rel.getCombination()
                                   .stream()
                                   .filter(
                                           c -> !c.getIdForExpression().equals(selectionContext.focusColumnIdentifier.getColumnInfo().getIdForExpression())
                                   )
                                   .map(convertToColumnIdentifier)
                                   .collect(Collectors.toSet());

                           // A combination counts as unique unless an earlier kept tuple of the
                           // same size is similar to it. Earlier tuples only count if they share a
                           // column, or if they hold a single column. Since the sort runs first,
                           // the higher-scored of two similar tuples is the one kept.
                           boolean unique = observedTuples.stream().filter(observed -> observed.size() == columns.size()).
                                                                    filter(observed -> observed.size() == 1 || !Collections.disjoint(observed, columns)).
                                                                    noneMatch(observed -> similar.test(columns, observed));


                           
                           if(unique) {
                               observedTuples.add(columns);
                           }

                           return unique;
                       }
                   )
        ).collect(Collectors.toList());

       // A missing measure is reported with its own status. It applies only when nothing survived,
       // so it takes precedence over the general no-combinations error.
       if(noFoundMeasure && results.isEmpty() ) throw new ContentException(SmartsStatus.NO_RELATED_COMBINATIONS);

       if(results.isEmpty()) throw new ContentException(SmartsStatus.GENERAL_NO_COMBINATIONS);

       return results;
    }

    private Set<String> extractDatasetIds(Set<String> columnIds, SelectionContext selectionContext) {
        return columnIds.stream()
            .map(id -> selectionContext.indexedSM.getDatasetInfo(id) != null ? selectionContext.indexedSM.getDatasetInfo(id).getId() : null)
            .filter(Objects::nonNull)
            .collect(Collectors.toSet());
    }

    private boolean hasMinimumDensity(ColumnInfo ci){
        Optional<Statistic> densityStatistic = ci.getStatistics().stream().filter(s -> s.getType().equals(StatisticType.DENSITY)).findFirst();
        if(densityStatistic.isPresent()){
            // The density must be strictly above 0.1, so a density of exactly 0.1 is excluded.
            return densityStatistic.get().getValue().floatValue() > MINIMUM_DENSITY;
        }
        else{
            // if there is no Density Statistic, assume density is sufficiently high
            return true;
        }
    }


    /**
     * Returns set of {@link ColumnType} that has a member with the provided focusColumnIdentifier.
     * @param columnsByType {@link Map} of {@link ColumnType} and list of {@link ColumnInfo}
     * @param focusColumnIdentifier the column identifier to look for
     * @return set of {@link ColumnType} that has a member with the provided focusColumnIdentifier
     */
    private Set<ColumnType> getFocusColumnType(Map<ColumnType, List<ColumnInfo>> columnsByType, String focusColumnIdentifier) {
        return columnsByType.entrySet().stream()
                .filter(e -> e.getValue().stream()
                        .map(ci -> ci.getIdForExpression())
                        .collect(Collectors.toSet())
                        .contains(focusColumnIdentifier))
                .map(e -> e.getKey())
                .collect(Collectors.toSet());
    }

    /**
     * Enumerate all combinations of candidate columns
     *
     * @param selectionContext
     * @return
     */
    private Set<RelatedCombination> addCombinations(SelectionContext selectionContext, Map<ColumnType, List<ColumnInfo>> columnsByType) {

        // result set of resulting combinations
        Set<RelatedCombination> result = new HashSet<>();
        ColumnIdentifier focusColumnIdentifier = selectionContext.focusColumnIdentifier;

        List<ColumnType> types = Arrays.asList(ColumnType.values());


        BiPredicate<Set<ColumnType>, int[]> tupleValidator = (focusColumnTypes, counts) -> {
            // A tuple may hold at most one location and at most one temporal column, and neither
            // may repeat the focus column's own type.
            if (counts[ColumnType.LOCATION.getId() - 1] > 1) return false;
            if (focusColumnTypes.contains(ColumnType.LOCATION) && counts[ColumnType.LOCATION.getId() - 1] > 0) return false;

            if (counts[ColumnType.TEMPORAL.getId() - 1] > 1) return false;
            if (focusColumnTypes.contains(ColumnType.TEMPORAL) && counts[ColumnType.TEMPORAL.getId() - 1] > 0) return false;

            // Several monetary columns are allowed only alongside a location, either in the tuple
            // or as the focus. A monetary focus needs a location in the tuple before it can take
            // more monetary columns.
            if (counts[ColumnType.MONETARY.getId() - 1] > 1 && counts[ColumnType.LOCATION.getId() - 1] == 0 && !focusColumnTypes.contains(ColumnType.LOCATION)) return false;
            if (focusColumnTypes.contains(ColumnType.MONETARY) && counts[ColumnType.MONETARY.getId() - 1] > 0  && counts[ColumnType.LOCATION.getId() - 1] == 0) return false;

            // Location never mixes with category or temporal, whether the location is the focus or
            // a member of the tuple.
            if(focusColumnTypes.contains(ColumnType.LOCATION) && (counts[ColumnType.CATEGORY.getId() - 1] > 0 || counts[ColumnType.TEMPORAL.getId() - 1] > 0)) return false;

            if(counts[ColumnType.LOCATION.getId() - 1] > 0 && (counts[ColumnType.CATEGORY.getId() - 1] > 0 || counts[ColumnType.TEMPORAL.getId() - 1] > 0)) return false;

            return true;
        };

        // generate all distinct combinations of column types
        List<List<ColumnType>> tuples = getCombinations(getFocusColumnType(columnsByType, focusColumnIdentifier.columnIdForExpression), types, selectionContext.maxCombinationSize - 1, tupleValidator);

        Consumer<List<ColumnType>> processTuple = tuple -> {
            // We cap the number of candidate columns per type:
            // This prevents a blow up of the cartesian product as it will be inversely proportional to the tuple length
            List<List<ColumnInfo>> columns = tuple.stream().map(type -> {
                List<ColumnInfo> list = columnsByType.get(type);
                // Only the first 100 columns of each type are used, which bounds the cartesian
                // product. For example, three types at 100 each already make 10^6 tuples.
                if (!list.isEmpty() && list.size() > MAX_COLUMNS_PER_TYPE) return list.subList(0, MAX_COLUMNS_PER_TYPE);
                return list;
            }).collect(Collectors.toList());
            result.addAll(addTuple(selectionContext, columns));
        };

        tuples.forEach(processTuple::accept);

        return result;
    }

    private boolean violatesHierarchy(SelectionContext context, List<ColumnInfo> tuple) {
        Set<Integer> hierarchiesEncountered = new HashSet<>();

        // The focus field's hierarchies, and those of the inclusion filter field if present, are
        // seeded first. Any tuple column sharing a hierarchy index with them, or with an earlier
        // column, is rejected.
        hierarchiesEncountered.addAll(context.indexedSM.getHierarchy(context.datasetInfo.getId(), context.focusFieldIdForExpr));

        if(context.inclusionFilterField.isPresent()){
            hierarchiesEncountered.addAll(context.indexedSM.getHierarchy(context.indexedSM.getDatasetInfo(context.inclusionFilterField.get()).getId(), context.inclusionFilterField.get()));
        }

        for (ColumnInfo tupleColumn : tuple) {
            Set<Integer> hierarchyIndices = context.indexedSM.getHierarchy(
                    context.indexedSM.getDatasetInfo(tupleColumn.getIdForExpression()).getId(),
                    tupleColumn.getIdForExpression());
            if(hierarchiesEncountered.stream().anyMatch(hierarchyIndices::contains)){
                return true;
            }
            hierarchiesEncountered.addAll(hierarchyIndices);
        }
        return false;
    }

    private boolean violatesBrokenPlannedActual(SelectionContext context, List<ColumnInfo> tuple) {
        Map<String, String> plannedToActualMap = context.indexedSM.getPlannedToActual(context.datasetInfo.getId());

        Set<String> actualsThatMustBeContained = new HashSet<>();

        Set<String> fieldsThatAreContained = new HashSet<>();

        if (plannedToActualMap.containsKey(context.focusFieldIdForExpr)) {
            actualsThatMustBeContained.add(plannedToActualMap.get(context.focusFieldIdForExpr));
            fieldsThatAreContained.add(context.focusFieldIdForExpr);
        }

        boolean measurePresent = false;
        int distinctPlannedFields = 0;

        for (ColumnInfo tupleColumn : tuple) {
            plannedToActualMap = context.indexedSM.getPlannedToActual(context.indexedSM.getDatasetInfo(tupleColumn.getIdForExpression()).getId());

            if (plannedToActualMap.containsKey(tupleColumn.getIdForExpression())) {
                actualsThatMustBeContained.add(plannedToActualMap.get(tupleColumn.getIdForExpression()));
                // The pre-increment always yields at least 1, so any planned column in the tuple
                // rejects it at once.
                if((++distinctPlannedFields) > 0){
                    return true;
                }
            }
            else{
                if (context.indexedSM.getAllMeasures(context.indexedSM.getDatasetInfo(tupleColumn.getIdForExpression()).getId()).contains(tupleColumn)) {
                    measurePresent = true;
                }
            }
            fieldsThatAreContained.add(tupleColumn.getIdForExpression());
        }

        // Planned to Actual relationship is being broken, if there is a measure in the selection and an Actual does not have its planned partner
        // A planned field among the related columns is rejected right away.
        if (measurePresent && !actualsThatMustBeContained.isEmpty()) {
            return !fieldsThatAreContained.containsAll(actualsThatMustBeContained);
        }
        return false;
    }


    private boolean violatesDirectJoinRule(SelectionContext context, List<ColumnInfo> tuple) {
        Set<String> joinedTables = new HashSet<>();
        // A tuple may span at most two datasets, and the focus dataset is counted first. It may
        // therefore add columns from at most one other dataset.
        joinedTables.add(context.datasetInfo.getId());

        for (ColumnInfo tupleCi : tuple) {
            joinedTables.add(context.indexedSM.getDatasetInfo(tupleCi.getIdForExpression()).getId());
            if (joinedTables.size() > 2) {
                return true;
            }
        }

        return false;
    }

    private boolean violatesAllCategorical(SelectionContext context, List<ColumnInfo> tuple) {
        // If all Categoricals, then it violates
        for (ColumnInfo tupleMember : tuple) {
            if (!isAllCategorical(context, tupleMember.getIdForExpression())) {
                return false;
            }
        }
        // A tuple is rejected only when every member and the focus are categorical. An empty tuple
        // then depends on the focus alone.
        return isAllCategorical(context, context.focusFieldIdForExpr);
    }

    private boolean isAllCategorical(SelectionContext context, String idForExpression) {
        List<ColumnInfo> allCategoricals = context.indexedSM.getAllCategoricals(context.indexedSM.getDatasetInfo(idForExpression).getId());
        Set<String> allCategoricalsSet = allCategoricals.stream().map(c -> c.getIdForExpression()).collect(Collectors.toSet());
        return allCategoricalsSet.contains(idForExpression);
    }

    /**
     * This function adds this combination of columns to the combination list.
     * <p>
     * We may not want to add all possible combinations using has rules given below like
     * <ol>
     *     <li>hierarchy
     *     <li>planned/actual
     *     <li>Local vs remote column (Local is part of focus column DS)
     *     <li>only categorical column deny
     * </ol>
     *
     * @param tuples candidate columns for each position of the combination
     */
    private Set<RelatedCombination> addTuple(SelectionContext context, List<List<ColumnInfo>> tuples) {
        if (tuples.size() == 0) {
            return Collections.emptySet();
        }

        // The focus field is removed from the candidates, so it never appears twice in a
        // combination.
        tuples = tuples.stream().map(tuple -> tuple.stream().filter(e -> !e.getIdForExpression().equals(context.focusFieldIdForExpr)).collect(Collectors.toList())).collect(Collectors.toList());
        // Tuples that repeat a column are dropped, for example when the same column appears under
        // two types.
        tuples = cartesianProduct(tuples).
                 stream().
                 filter(tuple -> tuple.stream().
                                  distinct().
                                  count() == (long) tuple.size()).
                 collect(Collectors.toList());

        Function<ColumnInfo,ColumnIdentifier> convertToColumnIdentifier = col -> {
            ColumnIdentifier colId = new ColumnIdentifier(context.focusColumnIdentifier.datasetId,col.getId(), col.getIdForExpression());
            colId.setColumnInfo(col);
            return colId;
        };

        Stream<List<ColumnInfo>> tuplesStream = tuples.stream();

        // Virtually all selections must have a strong relationship with the focus column
        if (context.focalBivariates != null && !context.focalBivariates.isEmpty()) {
            tuplesStream =  tuplesStream.
                            filter(tuple -> tuple.stream().allMatch(col ->
                                {
                                    ColumnIdentifier id = context.indexedSM.getColumnIdentifier(col.getIdForExpression());
                                    return !isInSameDataset(context.focusColumnIdentifier,id) ||
                                           isCorrelated(context.focalBivariates.get(id), tuple.size() == 1 ? MODERATE_CORRELATION : SLIGHT_CORRELATION, CEILING_CORRELATION);
                                }));
        }

        // Remove combinations where there is a strongly correlation between pairs
        tuplesStream = tuplesStream.
                       filter(tuple -> tuple.stream().
                                       map(convertToColumnIdentifier).
                                       allMatch(col1 ->
                                                    tuple.stream().
                                                    map(convertToColumnIdentifier).
                                                    filter(col2 -> !col1.columnIdForExpression.equals(col2.columnIdForExpression)).
                                                    allMatch(col2 -> !isInSameDataset(col1,col2) ||
                                                                     !isBivariateAvailable(context,col1,col2) ||
                                                                     isCorrelated(context,col1,col2,MODERATE_CORRELATION,CEILING_CORRELATION)
                                                            )
                                                )
                              );


        // Remove combinations that violate hierarchy, have columns from all categorical ds,
        // have columns from greater than two datasets(join) or missed pairing of planned/actual
        tuplesStream = tuplesStream.
                filter(tuple ->
                               !violatesHierarchy(context, tuple)
                               && !violatesAllCategorical(context, tuple)
                               && !violatesDirectJoinRule(context, tuple)
                               && !violatesBrokenPlannedActual(context, tuple)
        );

        // Transform from stream to list
        tuples = tuplesStream.collect(Collectors.toList());

        // Once cleaned, transform to RelatedCombination and return a set
        return tuples.stream().map(tuple -> createRelatedCombinations(context,tuple)).collect(Collectors.toSet());
    }

    /**
     * {@link #setScoreForPreferredSorting(List, SelectionContext)} will set score for combinations {@link RelatedCombination}{@link RelatedCombination#score}
     *
     * @param result list of combinations
     * @param selectionContext
     */
    private void setScoreForPreferredSorting(List<RelatedCombination> result, SelectionContext selectionContext) {
        for (RelatedCombination rel : result) {
            rel.setScore(
                        calcInterestingnessScore(rel, selectionContext.interestingSet, SCORE_INTERESTING_FIELDS)
                    +   preferredConceptsScore(rel, selectionContext)
                    +   secondaryTopicsBonus(rel, selectionContext)
                    +   calcInterestingnessScore(rel, selectionContext.influencersSet, SCORE_RELATED_FIELDS)
                    +   rel.getCorrelationScore()
            );
        }

        // sort by descending score
        Collections.sort(result, (a, b) -> {
            Double valA = a.getScore();
            Double valB = b.getScore();
            return -1 * valA.compareTo(valB);
        });
    }


    private double secondaryTopicsBonus(RelatedCombination relatedCombination, SelectionContext selectionContext) {
        if(selectionContext.secondaryTopics.isEmpty()){
            return 0.0d;
        }
        Set<String> comboSet = relatedCombination.getCombination().stream().map(BaseObject::getIdForExpression).collect(Collectors.toSet());
        // The full bonus of 0.4 applies when every secondary topic is present, half that when some
        // are. Otherwise up to 0.4 × 0.5 × the best correlation below 0.9 is awarded, for example
        // 0.2 × 0.6 = 0.12.
        if(comboSet.containsAll(selectionContext.secondaryTopics)){
            return SCORE_ALL_PRIMARY_SECONDARY_TOPICS;
        }
        else if (selectionContext.secondaryTopics.stream().anyMatch(s -> comboSet.contains(s))){
            return SCORE_ALL_PRIMARY_SECONDARY_TOPICS/2;
        }
        else{
            // Since nothing in the combinations is in the secondary topics, go find something similar
            double highestCorrelation = 0.0d;
            for (String otherField : comboSet) {
                if(!otherField.equals(selectionContext.focusFieldIdForExpr)){
                    for(String secondaryField : selectionContext.secondaryTopics){
                        double corr = findCorrelation(selectionContext, selectionContext.indexedSM.getColumnIdentifier(otherField), selectionContext.indexedSM.getColumnIdentifier(secondaryField), CEILING_CORRELATION);
                        if(corr> highestCorrelation){
                            highestCorrelation = corr;
                        }
                    }
                }
            }
            return SCORE_ALL_PRIMARY_SECONDARY_TOPICS * SECONDARY_SIMILARITY_SCALING_FACTOR * highestCorrelation;
        }
    }


    /**
     * {@link #preferredConceptsScore(RelatedCombination, SelectionContext)} will return the score for matching preferred concepts in now combination and primary topic
     *
     * @param relatedCombination combination under work
     * @param selectionContext
     * @return score for matching preferred concepts {@link #SCORE_PREFERRED_CONCEPTS} if combination column is from
     * <ol>
     * <li>location
     * <li>monetary
     * <li>temporal
     * </ol>
     * The column must belong to the same dataset as focus column i.e. left
     */
    private double preferredConceptsScore(RelatedCombination relatedCombination, SelectionContext selectionContext) {
        ColumnIdentifier focusColumnIdentifier = selectionContext.focusColumnIdentifier;
        String dsId = focusColumnIdentifier.datasetId;
        double preferredConceptsScore = 0;
        QuickAccessSmartsModule indexed = selectionContext.indexedSM;

        boolean locationBonus = false;
        boolean monetaryBonus = false;
        boolean temporalBonus = false;

        // Each of location, monetary and temporal earns 0.75 at most once. Only columns from the
        // focus dataset are matched, and a column that matches several types earns only the first.
        for (ColumnInfo ci : relatedCombination.getCombination()) {

            if (indexed.getLocationColumns(dsId).contains(ci) && !locationBonus) {
                preferredConceptsScore += SCORE_PREFERRED_CONCEPTS;
                locationBonus = true;
                continue;
            }
            if (indexed.getMonetaryColumns(dsId).contains(ci) && !monetaryBonus) {
                preferredConceptsScore += SCORE_PREFERRED_CONCEPTS;
                monetaryBonus = true;
                continue;
            }
            if (indexed.getTemporalColumns(dsId).contains(ci) && !temporalBonus) {
                preferredConceptsScore += SCORE_PREFERRED_CONCEPTS;
                temporalBonus = true;
                continue;
            }
        }

        return preferredConceptsScore;
    }

    private double calcInterestingnessScore(RelatedCombination combination, Map<String, Float> interestingSet, double weight) {

        double score = 0d;
        for (ColumnInfo ci : combination.getCombination()) {
            // Fields absent from the map add 0. The sum of confidences is then scaled by the
            // weight.
            score += interestingSet.getOrDefault(ci.getIdForExpression(), 0f);
        }

        return score * weight;
    }

    /**
     * Step prepares content for further processing. No return value. In or type/parameter is {@link ContentsContext} and
     * will result is adding data to the same context.
     * Adds the candidate "related" combinations to the context
     *
     * @param t context
     * @throws ContentException if context is missing expected data or no combination is found
     */
    @Override
    public void accept(ContentsContext t) {
        if (t == null) {
            throw new ContentException(SmartsStatus.MISSING_CONTEXT);
        }

        if (t.getScope() == null) {
            throw new ContentException(SmartsStatus.MISSING_CONTEXT_SCOPE);
        }
        if (!t.getScope().getPrimaryTopic().isPresent()) {
            throw new ContentException(SmartsStatus.PRIMARY_TOPIC_MISSING);
        }

        String primaryColumn = t.getScope().getPrimaryTopic().get().getId();
        // A context without an index gets one built from the module. In that case
        // supplementPlannedActual does nothing, because it requires t.getIndexedSM().
        QuickAccessSmartsModule indexedSM = (t.getIndexedSM() == null ? new QuickAccessSmartsModule(t.getScope().getSmartsModule()) : t.getIndexedSM());

        // Influences
        Map<String, Float> influencersSet = (t.getInfluencers() != null ? t.getInfluencers().stream().collect(Collectors.toMap(FieldRecommendationRecord::getFieldIDForExpression, FieldRecommendationRecord::getConfidence, (l1, l2) -> l1)) : Collections.emptyMap());

        // convert InterestingFields (list)
        Map<String, Float> interestingSet = (t.getInterestingFields() != null ? t.getInterestingFields().stream().collect(Collectors.toMap(FieldRecommendationRecord::getFieldIDForExpression, FieldRecommendationRecord::getConfidence, (l1, l2) -> l1)) : Collections.emptyMap());

        SelectionContext selectionContext = new SelectionContext(indexedSM,
                                                                 interestingSet,
                                                                 influencersSet,
                                                                 primaryColumn,
                                                                 t.getScope().getSecondaryTopics().stream().map(c -> c.getId()).collect(Collectors.toSet()),
                                                                 t.getScope().getMaxCombinationSize());

        if (t.getScope().getJoinableColumnMap() != null) {
            selectionContext.joinableColumns = t.getScope().getJoinableColumnMap();
        }

        selectionContext.maxColumnCombinations = t.getScope().getMaxColumnCombinations();

        // Only the first top/bottom inclusion filter is used for the hierarchy check.
        if(!t.getTopBottomInclusionFilters().isEmpty()){
            selectionContext.inclusionFilterField = Optional.of(t.getTopBottomInclusionFilters().get(0).getColumnId());
        }

        // find the combinations
        List<RelatedCombination> relatedCombinations = findCombinations(selectionContext);

        // Now supplement and fix any holes with any planned-actual i.e. KPIs that are part of the affinity analysis add them from indexedSM directly
        // this method will add the pair if not already existing
        supplementPlannedActual(t, relatedCombinations);

        // Scoring runs again so the supplemented pair's 1E06 correlation score reaches its final
        // score and puts it first.
        setScoreForPreferredSorting(relatedCombinations, selectionContext);


        List<CandidateCombination> content = new ArrayList<>();
        for (RelatedCombination combo : relatedCombinations) {
            List<String> columnIdsForExpression = new ArrayList<>();
            for (ColumnInfo ci : combo.getCombination()) {
                columnIdsForExpression.add(ci.getIdForExpression());
            }

            content.add(new CandidateCombination(columnIdsForExpression, primaryColumn, combo.getScore()));
        }

        t.setRelatedCombinations(content);
    }


    private void supplementPlannedActual(ContentsContext t, List<RelatedCombination> relatedCombinations) {
        if (t.getScope().getPrimaryTopic().isPresent() && t.getIndexedSM() != null) {
            String primaryColumnId = t.getScope().getPrimaryTopic().get().getId();
            String dsId = t.getIndexedSM().getDatasetInfo(primaryColumnId).getId();
            // The planned-to-actual map is tried first and the reverse map second. The focus
            // column is therefore paired with its partner either way round.
            String matedColumnId = t.getIndexedSM().getPlannedToActual(dsId).get(primaryColumnId);

            if (matedColumnId == null) {
                // failed to find a planned field, so let's look for an actual
                matedColumnId = t.getIndexedSM().getActualToPlanned(dsId).get(primaryColumnId);
            }

            if (matedColumnId != null) {

                // we found a planned/actual pair of fields
                ColumnInfo columnInfo1 = t.getIndexedSM().getColumnInfo(primaryColumnId);
                ColumnInfo columnInfo2 = t.getIndexedSM().getColumnInfo(matedColumnId);

                // search all related combinations to see if the pair already exists
                RelatedCombination newKPICombination = findPair(relatedCombinations, columnInfo1, columnInfo2);

                if (newKPICombination == null) {
                    // we didn't find the combination in any of the related combinations, so add it to the list
                    newKPICombination = new RelatedCombination();
                    newKPICombination.getCombination().add(columnInfo1);
                    newKPICombination.getCombination().add(columnInfo2);
                    relatedCombinations.add(newKPICombination);
                }

                // crazy high score, so it will be included in candidate reduction
                newKPICombination.setCorrelationScore(HIGH_SCORE);

            }
        }
    }

    private RelatedCombination findPair(List<RelatedCombination> relatedCombinations, ColumnInfo columnInfo1, ColumnInfo columnInfo2) {
        for (RelatedCombination relCombo : relatedCombinations) {

            // Only a combination of exactly these two columns counts as a match, not a larger
            // combination that contains them.
            if (relCombo.combination.size() == 2 && relCombo.combination.contains(columnInfo1) && relCombo.combination.contains(columnInfo2)) {
                return relCombo;
            }


        }


        return null;
    }


}
