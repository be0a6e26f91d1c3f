/*
 * Holds one chart recommendation: its feature sets, the chart descriptor it was matched to, a
 * matrix flag, per-column groupings, filters and aggregations, on top of the label, score, rank
 * and column bindings kept by the base class. Every constructor rebuilds the feature list from its
 * input and then runs collectExtras, which derives the grouping map and the deduplicated filter
 * list from those features. The descriptor must be set before bind or generateNaturalLanguage is
 * called; validateAndSetChartDesc sets it on the copies it yields. bind fills the column bindings
 * from that descriptor, and generateNaturalLanguage reads those bindings. The filter getters
 * derive their maps from the filter list on each call.
 */
package com.ibm.smarts.visualization.recommender.internal;

import com.ibm.smarts.common.modifiers.BaseFilter;
import com.ibm.smarts.common.modifiers.InclusionExclusionFilter;
import com.ibm.smarts.common.modifiers.TopBottomFilter;
import com.ibm.smarts.recommenders.core.utils.VisRecommenderUtils;
import com.ibm.smarts.schema.AggregationType;
import com.ibm.smarts.visualization.recommender.exceptions.ImpossibleBindingException;
import com.ibm.smarts.visualization.recommender.internal.modeling.ExtractedFeatureSet;
import com.ibm.smarts.visualization.recommender.internal.modeling.ModelChartDescriptor;
import com.ibm.smarts.visualization.recommender.schema.AutoGrouping;
import com.ibm.smarts.visualization.recommender.schema.Binding;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RecommendedVisualization extends BaseRecommendedVisualization {

    private static final Logger LOGGER = LoggerFactory.getLogger(RecommendedVisualization.class);
    /**
     * Holds new ExtractedFeatureSet instances built from the constructor input, not the caller's
     * objects; equals and hashCode depend on this list.
     */
    private List<ExtractedFeatureSet> features = new ArrayList<>();
    private ModelChartDescriptor desc;
    private boolean isMatrix = false;
    /**
     * Column id to grouping, filled by collectExtras from features whose grouping is non-null; a
     * later feature with the same column id overwrites an earlier one.
     */
    private Map<String, AutoGrouping> autoGroupingMap = new HashMap<>();
    private Map<String, AggregationType> aggregationMap = new HashMap<>();
    /**
     * Filters in first-seen order with duplicates, by equals, dropped; the top/bottom and
     * inclusion/exclusion getters are derived from this list.
     */
    private List<BaseFilter> baseFilterList = new ArrayList<>();

    public RecommendedVisualization(String label, double score, int rank, List<ExtractedFeatureSet> features, String combinationId) {
        super(label, score, rank, combinationId);
        // Each input feature set goes through the ExtractedFeatureSet constructor before being
        // stored, and collectExtras must run after this because it reads the features.
        this.features.addAll(features.stream().map(ExtractedFeatureSet::new).collect(Collectors.toList()));
        collectExtras();
    }

    public RecommendedVisualization(String label, double score, int rank, List<ExtractedFeatureSet> features, String combinationId, List<Binding> columnBinding) {
        super(label, score, rank, combinationId);
        this.features.addAll(features.stream().map(ExtractedFeatureSet::new).collect(Collectors.toList()));
        collectExtras();
        // Bindings are set after collectExtras and stored in a new list, so later changes to the
        // caller's list are not seen here.
        this.columnBinding = columnBinding.stream().collect(Collectors.toList());
    }

    public RecommendedVisualization(String label, double score, List<ExtractedFeatureSet> features, String combinationId, List<BaseFilter> filters) {
        // Delegates with an empty aggregation map.
        this(label, score, features, combinationId, filters, Collections.emptyMap());
    }

    public RecommendedVisualization(String label, double score, List<ExtractedFeatureSet> features, String combinationId, List<BaseFilter> filters, Map<String, AggregationType> aggregationMap) {
        super(label, score, combinationId);
        this.features.addAll(features.stream().map(ExtractedFeatureSet::new).collect(Collectors.toList()));
        // The map is kept as given, not copied.
        this.aggregationMap = aggregationMap;
        collectExtras();
        // Explicit filters are appended after those gathered from the features, skipping any
        // already present; a null list adds nothing.
        if (filters != null) {
            filters.forEach(f -> {
                if (!baseFilterList.contains(f)) {
                    baseFilterList.add(f);
                }
            });
        }
    }

    public RecommendedVisualization(RecommendedVisualization other, double score, int rank) {
        super(other);
        features.addAll(other.features.stream().map(ExtractedFeatureSet::new).collect(Collectors.toList()));
        // The grouping map and filter list are rebuilt from the copied features rather than taken
        // from other, while desc and aggregationMap are shared with other by reference; score and
        // rank are then overridden.
        collectExtras();
        desc = other.desc;
        isMatrix = other.isMatrix;
        this.score = score;
        this.rank = rank;
        this.aggregationMap = other.aggregationMap;
    }

    public RecommendedVisualization(RecommendedVisualization other, List<Binding> columnBinding, double score, int rank) {
        super(other);
        features.addAll(other.features.stream().map(ExtractedFeatureSet::new).collect(Collectors.toList()));
        collectExtras();
        desc = other.desc;
        isMatrix = other.isMatrix;
        this.score = score;
        this.rank = rank;
        // Replaces whatever bindings came from other with a new list of the given ones.
        this.columnBinding = columnBinding.stream().collect(Collectors.toList());
        this.aggregationMap = other.aggregationMap;
    }

    /**
     * Only adds entries; the duplicate check uses List.contains, so its cost grows with the square
     * of the filter count.
     */
    private void collectExtras() {
        for (ExtractedFeatureSet feature : features) {
            if (feature.getGrouping() != null) {
                autoGroupingMap.put(feature.getColumnId(), feature.getGrouping());
            }
            feature.getFilters().forEach(f -> {
                if (!baseFilterList.contains(f)) {
                    baseFilterList.add(f);
                }
            });
        }
    }

    public List<ExtractedFeatureSet> getFeatures() {
        return features;
    }

    public boolean hasConcepts() {
        // True when at least one feature's concept is anything other than the string NONE; an
        // empty feature list gives false.
        return features.stream().anyMatch(f -> !f.getConcept().equals("NONE"));
    }

    public void bind() {
        ModelChartDescriptor bound = getChartDescriptor();
        // Both a descriptor and at least one feature are required before binding.
        if (bound == null || getFeatures().isEmpty()) {
            throw new IllegalStateException("Invalid recommendation missing Chart descriptor " + this);
        }

        Optional<ExtractedFeatureSet> featureSetsWithHierarchy = getFeatures().stream().filter(f -> f.getColumn().isHierchical()).findAny();

        // When any feature's column is hierarchical and the descriptor cannot take hierarchical
        // columns, the method returns and the existing bindings stay as they were.
        if (!bound.getHighLevelDescriptor().acceptsHierarchicalColumns()
                && featureSetsWithHierarchy.isPresent()) {
            return;
        }

        try {
            List<Binding> columnBindings = bound.getHighLevelDescriptor().bindChartElements(getFeatures());
            // An empty binding list only logs and keeps the previous bindings, whereas a thrown
            // ImpossibleBindingException clears them.
            if (columnBindings.isEmpty()) {
                LOGGER.debug("Recommendation with invalid feature binding- combinationId: " + this.getCombintaionId() + "Label: " + this.getLabel());
            } else {
                setColumnBindings(columnBindings);
            }
        } catch (ImpossibleBindingException exc) {
            LOGGER.debug("Recommendation with invalid feature binding- combinationId: " + this.getCombintaionId() + "Label: " + this.getLabel() + "Exception: " + exc);
            this.columnBinding.clear();
        }
    }

    // returns the recomendations from the current recomendation binding the chart description
    public Stream<RecommendedVisualization> validateAndSetChartDesc(List<ModelChartDescriptor> descriptors) {
        // Returns null rather than an empty stream when there are no descriptors, so callers must
        // check for null.
        if (descriptors.isEmpty()) {
            LOGGER.debug("recommendation with no corresponding chart {}", this);
            return null;
        }

        // The stream is lazy: copies are built only as the caller consumes it, one per descriptor
        // whose validate accepts this recommendation.
        return descriptors.stream()
                .filter(d -> d.validate(this))
                .map(v -> {
                    // Each copy starts with no column bindings and this score and rank, then gets
                    // the descriptor and lets it adjust the copy's score through updateScore.
                    RecommendedVisualization r = new RecommendedVisualization(this, Collections.emptyList(), score, this.rank);
                    r.setChartDescriptor(v);
                    v.updateScore(r);
                    return r;
                });
    }

    @Override
    public void setScore(double score) {
        this.score = score;
    }

    public ModelChartDescriptor getChartDescriptor() {
        return desc;
    }

    public void setChartDescriptor(ModelChartDescriptor desc) {
        this.desc = desc;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        // Combines the base hash with desc, features and isMatrix, the same fields equals
        // compares; groupings, filters and aggregations are left out of both. 1231 and 1237 are
        // the values Boolean.hashCode uses.
        int result = super.hashCode();
        result = prime * result + ((desc == null) ? 0 : desc.hashCode());
        result = prime * result + ((features == null) ? 0 : features.hashCode());
        result = prime * result + (isMatrix ? 1231 : 1237);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null)
            return false;

        if (this == obj)
            return true;

        if (!super.equals(obj))
            return false;

        // Exact class match is required, so a subclass instance never equals a plain instance.
        if (getClass() != obj.getClass())
            return false;

        RecommendedVisualization other = (RecommendedVisualization) obj;
        if (desc == null) {
            if (other.desc != null)
                return false;
        } else if (!desc.equals(other.desc))
            return false;
        if (features == null) {
            if (other.features != null)
                return false;
        } else if (!features.equals(other.features))
            return false;
        if (isMatrix != other.isMatrix)
            return false;
        return true;
    }

    @Override
    public String toString() {
        return "RecommendedVisualization[" + super.toString() + "features=" + features + ", desc=" + desc
                + ", isMatrix=" + isMatrix + "]";
    }

    public void setMatrixFlag(boolean flag) {
        this.isMatrix = flag;
    }

    @Override
    public boolean isMatrix() {
        return this.isMatrix;
    }

    public Map<String, AutoGrouping> getAutoGrouping() {
        return autoGroupingMap;
    }

    public Map<String, TopBottomFilter> getTopBottomFilters() {
        // Computed from the current filter list on every call.
        return VisRecommenderUtils.getFiltersTopBottomFilters(baseFilterList);
    }

    public Map<String, InclusionExclusionFilter> getInclusionExclusionFilters() {
        return VisRecommenderUtils.getFiltersInclusionExclusionFilters(baseFilterList);
    }

    public Locale getLocale() {
        return locale;
    }

    public void generateNaturalLanguage(Locale locale, Map<String, String> mapColumnIdForExpresionToColumnName) {
        // desc must be set first, since its high-level descriptor drives the text; the generated
        // label, title and description are stored with the locale they were produced for.
        ChartDescription description = ChartDescriptionGenerator.generateNaturalLanguage(locale, desc.getHighLevelDescriptor(), features, columnBinding, mapColumnIdForExpresionToColumnName, false);
        this.naturalLanguageLabel = description.getLabel();
        this.naturalLanguageTitle = description.getTitle();
        this.naturalLanguageDescription = description.getDescription();
        this.locale = locale;
    }

    public List<BaseFilter> getBaseFilterList() {
        return baseFilterList;
    }

    public void setBaseFilterList(List<BaseFilter> baseFilterList) {
        // Replaces the list wholesale; the filter getters follow it, but autoGroupingMap is left
        // as it was.
        this.baseFilterList = baseFilterList;
    }

    public Map<String, AggregationType> getAggregationMap() {
        return aggregationMap;
    }

    public void setAggregationMap(Map<String, AggregationType> aggregationMap) {
        this.aggregationMap = aggregationMap;
    }
}
