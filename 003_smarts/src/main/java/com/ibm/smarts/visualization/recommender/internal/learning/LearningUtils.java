package com.ibm.smarts.visualization.recommender.internal.learning;

import com.ibm.smarts.combinations.generator.api.IDataColumn;
import com.ibm.smarts.visualization.recommender.api.BasicType;
import com.ibm.smarts.visualization.recommender.api.BindingParams;
import com.ibm.smarts.visualization.recommender.api.IBaseChartDescriptor;
import com.ibm.smarts.visualization.recommender.exceptions.InvalidColumnBindingException;
import com.ibm.smarts.visualization.recommender.internal.charts.ChartElement;
import com.ibm.smarts.visualization.recommender.internal.modeling.ExtractedFeatureSet;
import com.ibm.smarts.visualization.recommender.internal.modeling.FeatureExtracter;
import com.ibm.smarts.visualization.recommender.schema.Binding;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Static helpers that turn column-to-slot bindings into extracted features, scores and context
 * vectors.
 */
public class LearningUtils {

    /**
     * Throwing here means even a reflective call cannot create an instance.
     */
    private LearningUtils() {
        throw new IllegalStateException("utility class");
    }

    /**
     * A decay keeps 1 minus the rate: fast decay keeps 10% of a score, slow decay keeps 90%.
     */
    private static final double FAST_DECAY_RATE = 0.9;

    private static final double SLOW_DECAY_RATE = 0.1;

    //Maximum number of columns on a chart element that supports multiple measures
    public final static int MAX_COLUMNS_ON_MULTIMEASURE_SLOT = 2;

    public static List<Double> getContextVector(List<ExtractedFeatureSet> features) {
        return SpecAnalyserAdapter.createContextVectorFromFeatures(features);
    }

    /**
     * creates context vector from bindings only if it is valid
     *
     * @param bindings The bindings of columns to chart slots
     * @param labelToIDataColumnMap The label to column mapping
     * @param threshold The threshold information for feature extraction
     * @param recommendedChart The chart whose context is needed.
     * @return the context vector, or null if the bindings are invalid
     */
    public static List<Double> getContextVector(List<Binding> bindings,
            Map<String, IDataColumn> labelToIDataColumnMap,
            Map<BindingParams, Double> threshold,
            IBaseChartDescriptor recommendedChart) {
        // An unknown slot (the exception) and an invalid measure layout both come back as null, so
        // callers cannot tell them apart.
        try {
            List<ExtractedFeatureSet> mappings = getFeaturesFromBindings(bindings, labelToIDataColumnMap, threshold, recommendedChart);
            if (mappings == null || !validate(mappings, recommendedChart)){
                return null;
            }
            // Trimming runs after validation, so a multi-measure slot with three measures is
            // accepted here and then cut to two before the vector is built.
            mappings = shrinkMultiMeasureSlotsToTwoEFS(mappings, recommendedChart);
            return getContextVector(mappings);
        } catch (InvalidColumnBindingException ex) {
            return null;
        }
    }

    /**
     * Groups the extracted features by chart element and keeps at most the first two features
     * on each chart element that supports multiple measures.
     *
     * @param mappings made from column to slot information
     * @param chart The chart to which bindings is made to.
     *
     * @return the remaining extracted features.
     */
    private static List<ExtractedFeatureSet> shrinkMultiMeasureSlotsToTwoEFS(List<ExtractedFeatureSet> mappings,
            IBaseChartDescriptor chart) {

        // groupingBy gives a HashMap, so the order of the flattened result does not follow the
        // input order.
        Map<ChartElement, List<ExtractedFeatureSet>> ceToEFS
                = mappings.stream().collect(Collectors.groupingBy(ExtractedFeatureSet::getChartElement));

        // check size of mapping with the chart supported
        for (ChartElement element : chart.getElements()) {
            if (element.isMultiMeasure()) {
                List<ExtractedFeatureSet> efs = ceToEFS.get(element);
                if (efs != null && efs.size() > 1) {
                    // Keeps the first two in input order; for example, three measures on one
                    // element become the first two. The put stores a subList view, not a copy.
                    ceToEFS.put(element, efs.subList(0, 2));
                }
            }
        }
        return ceToEFS.values().stream().flatMap(Collection::stream).collect(Collectors.toList());
    }

    /**
     * Check if the number of mapped features to slots are acceptable by the chart.
     *
     * @param mappings the extracted features mapped to chart elements
     * @param c the chart
     * @return false if a slot that does not support multiple measures has more than one measure
     */
    private static boolean validate(List<ExtractedFeatureSet> mappings, IBaseChartDescriptor c){
        //group the extracted features by chart slots
        Map<String, List<ExtractedFeatureSet>> groupings = mappings.stream()
                .collect(Collectors.groupingBy(efs -> efs.getChartElement().getType().getSlot()));
        //if the chart description does not support binding more than one measure to the same slot and yet there are two measures associated to the same slot
        for (Map.Entry<String, List<ExtractedFeatureSet>> entry : groupings.entrySet()) {
            //number of efs on the slot
            int numOfEFS = entry.getValue().size();
            //number of measures mapped to the slot
            int numOfMeasures = (int) entry.getValue().stream().filter(efs -> efs.getFeatureType().equals(BasicType.MEASURE)).count();
            //check to see if there is one slot has multiple measures. if the chart does not support this, then the mapping is invalid
            if (numOfEFS == numOfMeasures && numOfEFS > 1) {
                //get the slot
                String slot = entry.getKey();
                //search the slot
                Optional<ChartElement> ce = c.getElements().stream().filter(e -> e.getType().getSlot().equals(slot)).findFirst();
                //if there is attempt to bind two measure to a one value slot
                if (!ce.isPresent() || !ce.get().isMultiMeasure()) {
                    // Also rejects the mapping when no chart element has that slot name. Only
                    // slots where every feature is a measure get here; a measure paired with a
                    // category passes.
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Returns the features of the first bound column that has any; later columns in the binding
     * are ignored.
     */
    public static List<ExtractedFeatureSet> getColumnFeature(Map<String, List<ExtractedFeatureSet>> columnToFeatures, Binding binding) {
        for (String col : binding.getColumns()) {
            List<ExtractedFeatureSet> features = columnToFeatures.getOrDefault(col, Collections.emptyList());
            if (!features.isEmpty()) {
                return features;
            }
        }

        return Collections.emptyList();
    }

    /**
     * Extracts the features of each column; location features are also added as categorical features.
     *
     * @param boundColumnInfo The map from column id to column info object
     * @param thresholds The user defined threshold map
     * @return the extracted features grouped by column id
     */
    public static Map<String, List<ExtractedFeatureSet>> getColumnFeatures(Map<String, IDataColumn> boundColumnInfo, Map<BindingParams, Double> thresholds) {
        return boundColumnInfo.entrySet().stream()
                .flatMap((e) -> {
                    List<ExtractedFeatureSet> features = FeatureExtracter.extractFeatureSetFromColumn(e.getValue(), thresholds, true, 0, false);
                    // Each location feature gets an added categorical copy so it can also score
                    // against slots that accept categories. The original location feature is kept
                    // as well.
                    Stream<ExtractedFeatureSet> converted = features.stream().filter(f -> f.getFeatureType() == BasicType.LOCATION).map(f -> {
                        ExtractedFeatureSet categorical = new ExtractedFeatureSet(f);
                        categorical.setType(BasicType.CATEGORY);
                        return categorical;
                    });
                    return Stream.concat(features.stream(), converted);
                })
                .filter(Objects::nonNull)
                .collect(Collectors.groupingBy(ExtractedFeatureSet::getColumnId));
    }

    public static List<ExtractedFeatureSet> getFeaturesFromBindings(List<Binding> bound, Map<String, IDataColumn> boundColumnInfo, Map<BindingParams, Double> thresholds, IBaseChartDescriptor chart) throws InvalidColumnBindingException {

        List<String> slots
                = chart.getElements().stream().map(e -> e.getType().getSlot()).collect(Collectors.toList());

        // Every binding's slot must exist on the chart; a single unknown slot rejects the whole
        // binding list.
        if (bound.stream().anyMatch(b -> !slots.contains(b.getSlot()))) {
            throw new InvalidColumnBindingException(bound);
        }

        Map<String, List<ExtractedFeatureSet>> columnToFeatures
                = getColumnFeatures(boundColumnInfo, thresholds);

        // Yields one candidate per bound column that has features. Columns with no features are
        // dropped without error.
        List<Candidate> slotToCandidatesMap = createSlotToCandidatesMap(bound, columnToFeatures, chart);

        return slotToCandidatesMap.stream().map(Candidate::getEfs).collect(Collectors.toList());
    }

    /**
     * Unlike getContextVector, invalid input gives an empty list here rather than null.
     */
    public static List<ExtractedFeatureSet> getFeaturesFromBindingsWithValidation(List<Binding> bindings,
            Map<String, IDataColumn> colIdToIDataColumn,
            Map<BindingParams, Double> bindingParams,
            IBaseChartDescriptor candidate) {
        List<ExtractedFeatureSet> featuresFromBindings = new ArrayList<>();
        try {
            List<ExtractedFeatureSet> mappings = getFeaturesFromBindings(bindings, colIdToIDataColumn, bindingParams, candidate);
            if (mappings != null && validate(mappings, candidate)) {
                featuresFromBindings = shrinkMultiMeasureSlotsToTwoEFS(mappings, candidate);
            }
        } catch (InvalidColumnBindingException e) {
            featuresFromBindings = Collections.emptyList();
        }
        return featuresFromBindings;
    }

    public static BindingFeaturesMatch getFeaturesFromBindingsWithScore(List<Binding> bound, Map<String, IDataColumn> boundColumnInfo, Map<BindingParams, Double> thresholds, IBaseChartDescriptor chart) throws InvalidColumnBindingException {

        List<String> slots
                = chart.getElements().stream().map(e -> e.getType().getSlot()).collect(Collectors.toList());

        if (bound.stream().anyMatch(b -> !slots.contains(b.getSlot()))) {
            throw new InvalidColumnBindingException(bound);
        }

        Map<String, List<ExtractedFeatureSet>> columnToFeatures
                = getColumnFeatures(boundColumnInfo, thresholds);

        List<Candidate> slotToEFSMap
                = createSlotToCandidatesMap(bound, columnToFeatures, chart);

        // For example, two columns scoring 2 and 1 give a match score of 3.
        int score = slotToEFSMap.stream().mapToInt(Candidate::getScore).sum();
        List<ExtractedFeatureSet> efss = slotToEFSMap.stream().map(Candidate::getEfs).collect(Collectors.toList());

        return new BindingFeaturesMatch(chart, efss, score);
    }

    private static List<Candidate> createSlotToCandidatesMap(List<Binding> bounds, Map<String, List<ExtractedFeatureSet>> columnToFeatures, IBaseChartDescriptor c) {
        List<Candidate> result = new ArrayList<>();
        for (Binding bound : bounds) {
            String slot = bound.getSlot();
            // When several elements share a slot name, only the first is used.
            Optional<ChartElement> chartElement = c.getElements().stream().filter(ce -> ce.getType().getSlot().equals(slot)).findFirst();
            List<String> columns = bound.getColumns();
            if (chartElement.isPresent()) {
                List<Candidate> bestFeatures = getBestFeatures(chartElement.get(), columns, columnToFeatures);
                result.addAll(bestFeatures);
            }
        }
        return result;
    }

    private static List<Candidate> getBestFeatures(ChartElement chartElement, List<String> columns, Map<String, List<ExtractedFeatureSet>> columnToFeatures) {

        List<Candidate> result = new ArrayList<>();
        for (String column : columns) {
            List<ExtractedFeatureSet> features = columnToFeatures.get(column);
            if (features != null) {
                Candidate bestFeature = getBestCandidate(chartElement, features);
                result.add(bestFeature);
            }
        }

        return result;
    }

    private static Candidate getBestCandidate(ChartElement chartElement, List<ExtractedFeatureSet> features) {
        List<Candidate> candidates = getCandidates(chartElement, features);
        // Sorts by descending score. Collections.sort is stable, so ties keep the earliest
        // feature. The list is never empty, because it comes from a groupingBy.
        Collections.sort(candidates);
        return candidates.get(0); //pick the highest score
    }

    private static List<Candidate> getCandidates(ChartElement chartElement, List<ExtractedFeatureSet> featureSets) {
        List<Candidate> candidates = new ArrayList<>();

        for (ExtractedFeatureSet f : featureSets) {
            int score = getScore(chartElement, f);
            // A copy carries the chart element, so a column bound to several slots keeps one
            // feature per slot instead of sharing one whose element the last slot overwrites.
            ExtractedFeatureSet efs = new ExtractedFeatureSet(f);
            efs.setChartElement(chartElement);
            candidates.add(new Candidate(efs, score));
        }
        return candidates;
    }

    /**
     * returns score for the chart element and feature: one point for a matching type, one for a matching concept.
     *
     * @param chartElement the chart element
     * @param f the extracted feature
     * @return the score
     */
    private static int getScore(ChartElement chartElement, ExtractedFeatureSet f) {
        // The score is 0, 1 or 2: one point for a type the slot accepts, one for a matching
        // concept.
        Set<BasicType> types = new HashSet<>(chartElement.getType().getTypes());
        String concept = chartElement.getConcept();

        int score = 0;
        if (types.contains(f.getFeatureType())) {
            score++;
        }

        if (concept.equals(f.getConcept())) {
            score++;
        }
        return score;
    }

    public static Map<String, List<Double>> getColumnVectors(List<Binding> bindings, Map<String, IDataColumn> labelToIDataColumnMap, Map<BindingParams, Double> threshold, IBaseChartDescriptor c) {
        try {
            List<ExtractedFeatureSet> featureSets = getFeaturesFromBindings(bindings, labelToIDataColumnMap, threshold, c);
            // An empty result is treated like an invalid binding and ends as an empty map.
            if (featureSets.isEmpty()) {
                throw new InvalidColumnBindingException(bindings);
            }
            Map<String, List<Double>> result = new HashMap<>();
            for (ExtractedFeatureSet feature : featureSets) {
                List<Double> vector = getColumnVector(feature);
                // When two features share a column id, the later vector overwrites the earlier
                // one.
                result.put(feature.getColumnId(), vector);
            }

            return result;
        } catch (InvalidColumnBindingException e) {
            return Collections.emptyMap();
        }
    }

    static class Candidate implements Comparable<Candidate> {

        private ExtractedFeatureSet efs;
        private int score;

        public Candidate(ExtractedFeatureSet efs, int score) {
            this.efs = efs;
            this.score = score;
        }

        public ExtractedFeatureSet getEfs() {
            return efs;
        }

        public int getScore() {
            return score;
        }

        @Override
        public int compareTo(Candidate o) {
            if (this.score < o.score) {
                return 1;
            } else if (this.score > o.score) {
                return -1;
            } else {
                return 0;
            }
        }
    }

    public static List<Double> getColumnVector(ExtractedFeatureSet feature) {
        return SpecAnalyserAdapter.createColumnVectorFromFeatures(feature);
    }

    public static double normalize(double value, double min, double max) {
        // Returns 0 when min equals max, so there is no division by zero. For example, 5 in [0,
        // 10] gives 0.5.
        return max - min == 0 ? 0 : (value - min) / (max - min);
    }

    public static double decayPreference(boolean fastDecay, double score) {
        return score * (1 - (fastDecay ? FAST_DECAY_RATE : SLOW_DECAY_RATE));
    }

    public static List<Double> normalizeVector(List<Double> vector) {
        // Scales to unit length, e.g. [3, 4] becomes [0.6, 0.8]. An all-zero vector is returned as
        // zeros.
        double sqrtSum = Math.sqrt(vector.stream().map(d -> d * d).mapToDouble(Double::doubleValue).sum());
        return vector.stream().map(d -> sqrtSum == 0 ? 0 : d / sqrtSum).collect(Collectors.toList());
    }

}
