package com.ibm.smarts.visualization.recommender.internal.modeling;

import com.ibm.smarts.combinations.generator.api.IDataColumn;
import com.ibm.smarts.ontology.registry.Concept;
import com.ibm.smarts.ontology.registry.ConceptsRegistry;
import com.ibm.smarts.recommenders.core.utils.Pair;
import com.ibm.smarts.recommenders.core.utils.VisRecommenderUtils;
import com.ibm.smarts.schema.ConceptInfo;
import com.ibm.smarts.schema.LogicalGroup;
import com.ibm.smarts.schema.LogicalGroupType;
import com.ibm.smarts.visualization.recommender.api.BasicType;
import com.ibm.smarts.visualization.recommender.api.BindingParams;
import com.ibm.smarts.visualization.recommender.exceptions.InvalidColumnInfoException;
import com.ibm.smarts.visualization.recommender.exceptions.VisRecommenderWrapperException;
import com.ibm.smarts.visualization.recommender.internal.charts.StdChartConcepts;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helper class to extract information from columns in the system. In particular,
 * it is responsible for extracting features from a set of columns, which serve
 * as the basis for rule matching.
 */
public class FeatureExtracter {

    protected List<IDataColumn> combination;
    protected List<List<ExtractedFeatureSet>> features;
    protected Map<List<ExtractedFeatureSet>, Map<BasicType, List<ExtractedFeatureSet>>> featureSetTypeMap;
    protected boolean hasLocations = false;

    private static final Logger LOGGER = LoggerFactory.getLogger(FeatureExtracter.class);

    /**
     * Returns list of taxonomies related to the list of concepts
     * 
     * @param ci
     *            list of concepts
     * @return the list of taxonomies based on the list of concept supplied
     */
    private static List<ConceptInfo> getFlattenedConceptsList(List<ConceptInfo> ci) {
        // An empty concept list gives an immutable empty list, which is also what a column without
        // semantic info produces.
        if (ci.isEmpty()) {
            return Collections.emptyList();
        }
        List<ConceptInfo> conceptsList = new ArrayList<ConceptInfo>();
        for (ConceptInfo concept : ci) {
            Concept c = ConceptsRegistry.instance().getConcept(
                    concept.getConceptID());
            if (c != null) {
                conceptsList.add(concept);
                // A concept with no parents contributes only itself. Concepts unknown to the
                // registry are dropped entirely.
                if (c.getParents().isEmpty()) {
                    continue;
                }
                conceptsList.addAll(c.getAncestors().stream()
                        .map(a -> {
                            // Ancestors inherit the confidence of the concept they were reached
                            // from.
                            ConceptInfo ciParent = a.toConceptInfo(concept.getConfidence());
                            return ciParent;
                        }).collect(Collectors.toList()));
            }
        }

        // The same ancestor can be reached from several concepts. distinct drops repeats according
        // to ConceptInfo equality, keeping the first occurrence.
        return conceptsList.stream().distinct().collect(Collectors.toList());
    }

    public FeatureExtracter(List<IDataColumn> combination) {
        this.combination = combination;
    }

    public FeatureExtracter(FeatureExtracter other) {
        this.combination = other.combination;
        // Feature sets are copied one by one, but the combination list is shared with the source
        // extractor.
        this.features = other.features.stream().map(this::cloneFearureSet).collect(Collectors.toList());
        this.hasLocations = other.hasLocations;
        // The map is rebuilt rather than copied, so its keys are this instance's cloned lists.
        // Lookups from the source's map would not see later changes to these clones.
        featureSetTypeMap = features.stream().collect(
                Collectors.toMap(fl -> fl, fl -> fl.stream().collect(Collectors.groupingBy(ExtractedFeatureSet::getFeatureType)),
                        (fl1, fl2) -> fl1));
    }

    /**
     * Extracts the set of features from a column/measure, based what is present
     * in the original binding. This method extracted information from the
     * ontology and the demographics of the column.
     * 
     * @param thresholds
     *            uncertainty threshold
     * @param column
     *            the column from which to extract information from
     * @param exploreWithoutConcepts
     *            a flag to indicate whether we should explore column without
     *            associated concepts. This is normally set to true when the
     *            original binding has no concepts.
     * @param instance
     *            each column appearing in the combination, has associated an
     *            instance number.
     * @param minimalExtraction
     *            a flag to indicate whether we should perform minimal feature
     *            extraction, based on the discovered concepts
     * @return the feature sets extracted from the column
     */
    public static List<ExtractedFeatureSet> extractFeatureSetFromColumn(IDataColumn column,
            Map<BindingParams, Double> thresholds, boolean exploreWithoutConcepts, int instance,
            boolean minimalExtraction) {

        // A column with no semantic info is treated as having no concepts, rather than causing a
        // failure.
        List<ConceptInfo> concepts = column.getSemanticInfo() == null ? Collections.emptyList() : column.getSemanticInfo()
                .getConcepts();
        return ExtractedFeatureSet.extractFeatures(thresholds, column, getFlattenedConceptsList(concepts),
                BasicTypeAssocConcepts.getInstance().getAssoc(), exploreWithoutConcepts, instance, minimalExtraction);
    }

    private List<ExtractedFeatureSet> cloneFearureSet(List<ExtractedFeatureSet> source) {
        // This is a shallow per-element copy through the ExtractedFeatureSet copy constructor; the
        // outer list is new.
        return source.stream().map(ExtractedFeatureSet::new).collect(Collectors.toList());
    }

    /**
     * Extracts the feature sets from the combination. The process performed is
     * to get the feature set from all columns, and applies the available
     * adapters, if applicable.
     * 
     * @param thresholds
     *            _uncertainty threshold
     * @param adapters
     *            function applied to the features extracted per column
     * @param exploreWithoutConcepts
     *            flag to determine whether we do direct demographic extraction
     *            for columns without concepts
     * @param logicalGroups
     *            Logical groups and related concepts
     * @param minimalExtraction
     *            a flag to indicate whether we should perform minimal feature
     *            extraction, based on the discovered concepts
     * @throws InvalidColumnInfoException
     *             if a column carries invalid information
     */
    public void extractFeatures(Map<BindingParams, Double> thresholds,
            Function<List<List<ExtractedFeatureSet>>, List<List<ExtractedFeatureSet>>> adapters,
            boolean exploreWithoutConcepts, List<LogicalGroup> logicalGroups, boolean minimalExtraction)
            throws InvalidColumnInfoException {
        // Instance numbers start at 1 and follow the order of the combination, one per column.
        // getAndIncrement inside the map relies on the stream being sequential.
        AtomicInteger instance = new AtomicInteger(1);
        try {
            List<List<ExtractedFeatureSet>> featuresPerColumn = combination
                    .stream()
                    .map(c -> {
                        return
                                extractFeatureSetFromColumn(c, thresholds, exploreWithoutConcepts, instance.getAndIncrement(),
                                        minimalExtraction);
                    }

                    ).collect(Collectors.toList());
            // The adapters work on per-column feature lists before the cartesian product is
            // formed, so they see one list per column.
            featuresPerColumn = adapters.apply(featuresPerColumn);

            // Single measures adjustment
            List<Pair<String, String>> columnsFromLogicalGroups = logicalGroups.stream()
                    .filter(lg -> lg.getLogicGroupType() != null && lg.getLogicGroupType().equals(LogicalGroupType.SCENARIO))
                    .map(VisRecommenderUtils::getColsWithPlannedActualConcept).filter(Objects::nonNull)
                    .collect(Collectors.toList());
            // Expression ids are what the logical group pairs are matched against.
            List<String> idsFromCombination = combination.stream().map(col -> col.getIdForExpression())
                    .collect(Collectors.toList());
            // Only the first scenario pair whose two columns are both in this combination is used;
            // any other matching pairs are ignored.
            Optional<Pair<String, String>> columnsOfInterest = columnsFromLogicalGroups.stream()
                    .filter(pair -> (idsFromCombination.contains(pair.getLeft()) && idsFromCombination.contains(pair.getRight())))
                    .findFirst();

            // features is replaced here, so later steps and the getters work on the product, not
            // on the per-column lists.
            features = VisRecommenderUtils.cartesianProduct(featuresPerColumn);
            if (columnsOfInterest.isPresent()) { // found measure group with a planned,actual concept tag
                // Adjust pair of measures into planned,actual concept
                features
                        .stream()
                        // Found one column with planned feature
                        .filter(fs -> fs.stream().anyMatch(
                                f -> f.getConcept().equals(StdChartConcepts.PLANNED.getId())
                                        && f.getFeatureType().equals(BasicType.MEASURE)))
                        .forEach(fs -> {
                            List<ExtractedFeatureSet> copyFeatures = new ArrayList<ExtractedFeatureSet>(fs);
                            copyFeatures.forEach(f -> {
                                // Only the left column of the planned/actual pair is converted to
                                // ACTUAL, and only its MEASURE features. This happens only in
                                // feature sets that already hold a PLANNED measure.
                                if (f.getColumnId().equals(columnsOfInterest.get().getLeft())
                                        && f.getFeatureType().equals(BasicType.MEASURE)) {
                                    // remove from original fs and convert to measure actual
                                    ExtractedFeatureSet converted = new ExtractedFeatureSet(f);
                                    converted.setConcept(StdChartConcepts.ACTUAL.getId());
                                    // Removing f and appending its converted copy changes fs
                                    // itself, so the loop runs over copyFeatures to avoid a
                                    // ConcurrentModificationException. The ACTUAL copy ends up at
                                    // the end of fs, not in f's old position.
                                    fs.remove(f);
                                    fs.add(converted);
                                }
                            });
                        });
            }
            // This map is keyed by the feature lists themselves, and lists hash and compare by
            // content. It must therefore be rebuilt after any change to features, or the getters
            // will miss. Lists with equal content collapse into one key, and the first one is
            // kept.
            featureSetTypeMap = features.stream().collect(
                    Collectors.toMap(fl -> fl,
                            fl -> fl.stream().collect(Collectors.groupingBy(ExtractedFeatureSet::getFeatureType)), (fl1, fl2) -> fl1));
            // This is true if any feature set in the product has at least one LOCATION feature.
            this.hasLocations = featureSetTypeMap
                    .entrySet()
                    .stream()
                    .map(e -> {
                        return e.getValue().containsKey(BasicType.LOCATION);
                    })
                    .collect(Collectors.toList())
                    .contains(true);
        } catch (VisRecommenderWrapperException e) {
            // Only an InvalidColumnInfoException cause is rethrown. Any other cause is logged, and
            // the method returns without throwing, so the fields set after the failing step keep
            // their previous values.
            Throwable cause = e.getCause();
            if (cause instanceof InvalidColumnInfoException) {
                throw (InvalidColumnInfoException) cause;
            } else {
                LOGGER.warn("Unexpected exception thrown {}", cause);
            }
        }

    }

    /**
     * Converts all locations in the feature sets into categories.
     */
    public void convertLocationsToCategories() {
        Function<ExtractedFeatureSet, ExtractedFeatureSet> converter = f -> {
            if (f.getFeatureType() == BasicType.LOCATION) {
                ExtractedFeatureSet cf = new ExtractedFeatureSet(f);
                cf.setType(BasicType.CATEGORY);
                return cf;
            } else {
                return f;
            }
        };

        // Location features are replaced by copies typed CATEGORY, and the originals are left
        // unchanged. hasLocations is not recomputed here.
        features = features.stream().map(lf -> lf.stream().map(converter).collect(Collectors.toList()))
                .collect(Collectors.toList());
        // This must be rebuilt because the converted lists are new objects, and LOCATION entries
        // have moved under CATEGORY.
        featureSetTypeMap = features.stream().collect(
                Collectors.toMap(fl -> fl, fl -> fl.stream().collect(Collectors.groupingBy(ExtractedFeatureSet::getFeatureType)),
                        (fl1, fl2) -> fl1));

    }

    /**
     * Returns the categories from a list of features.
     * 
     * @param in
     *            the list of features to get categories from
     * @return the categories
     */
    public List<ExtractedFeatureSet> getCategories(List<ExtractedFeatureSet> in) {
        // This returns copies, so callers can change them without touching the stored features.
        // The list is matched by content, and an unknown list or a missing type gives an empty
        // list.
        return featureSetTypeMap.getOrDefault(in, Collections.emptyMap()).getOrDefault(BasicType.CATEGORY,
                Collections.emptyList()).stream().map(ExtractedFeatureSet::new).collect(Collectors.toList());
    }

    /**
     * Returns the dates from a list of features.
     * 
     * @param in
     *            the list of features to get dates from
     * @return the dates
     */
    public List<ExtractedFeatureSet> getDates(List<ExtractedFeatureSet> in) {
        // This returns copies of the DATE features. An unknown list gives an empty result.
        return featureSetTypeMap.getOrDefault(in, Collections.emptyMap()).getOrDefault(BasicType.DATE, Collections.emptyList())
                .stream().map(ExtractedFeatureSet::new).collect(Collectors.toList());
    }

    /**
     * Returns the locations from a list of features.
     * 
     * @param in
     *            the list of features to get locations from
     * @return the locations
     */
    public List<ExtractedFeatureSet> getLocations(List<ExtractedFeatureSet> in) {
        // This returns copies of the LOCATION features. After convertLocationsToCategories it
        // returns an empty list.
        return featureSetTypeMap.getOrDefault(in, Collections.emptyMap()).getOrDefault(BasicType.LOCATION,
                Collections.emptyList()).stream().map(ExtractedFeatureSet::new).collect(Collectors.toList());
    }

    /**
     * Returns the measures from a list of features.
     * 
     * @param in
     *            the list of features to get measures from
     * @return the measures
     */
    public List<ExtractedFeatureSet> getMeasures(List<ExtractedFeatureSet> in) {
        // This returns copies of the MEASURE features, including any converted to ACTUAL.
        return featureSetTypeMap.getOrDefault(in, Collections.emptyMap()).getOrDefault(BasicType.MEASURE, Collections.emptyList())
                .stream().map(ExtractedFeatureSet::new).collect(Collectors.toList());
    }

    /**
     * @return true if combination has a column with locations
     */
    public boolean hasLocations() {
        return hasLocations;
    }

    /**
     * Returns a clone of the feature sets
     * 
     * @return a clone of the features sets
     */
    public List<List<ExtractedFeatureSet>> cloneFeatureSets() {
        // Each feature set is copied, so the result can be changed without affecting this
        // extractor.
        return features.stream().map(this::cloneFearureSet).collect(Collectors.toList());
    }

    public List<IDataColumn> getCombination() {
        return combination;
    }

    public List<List<ExtractedFeatureSet>> getFeatures() {
        // This returns the live list; changes to it bypass featureSetTypeMap.
        return features;
    }

}
