/*
 * A recommended chart built from an external descriptor that also carries flexible slot names,
 * auto-grouping per key, filters and aggregation types on top of the base recommendation.
 * Top/bottom and inclusion/exclusion filter maps are derived on each call from the single base
 * filter list. Equality and hashing cover the descriptor, flexible slots, auto-grouping and
 * filters, but not the aggregation map.
 */
package com.ibm.smarts.visualization.recommender.internal;

import com.ibm.smarts.common.modifiers.BaseFilter;
import com.ibm.smarts.common.modifiers.InclusionExclusionFilter;
import com.ibm.smarts.common.modifiers.TopBottomFilter;
import com.ibm.smarts.recommenders.core.utils.VisRecommenderUtils;
import com.ibm.smarts.schema.AggregationType;
import com.ibm.smarts.visualization.recommender.api.IExternalChartDescriptor;
import com.ibm.smarts.visualization.recommender.schema.AutoGrouping;
import com.ibm.smarts.visualization.recommender.schema.Binding;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class ExternalRecommendedVisualization extends BaseRecommendedVisualization {

    private IExternalChartDescriptor descriptor;
    private Set<String> flexibleSlotCapacitySet;
    private Map<String, AutoGrouping> autoGroupingMap = new HashMap<>();
    private List<BaseFilter> baseFilterList = new ArrayList<>();
    private Map<String, AggregationType> aggregationMap = new HashMap<>();

    /**
     * The chart name comes from the descriptor, and the flexible slot set starts as an immutable
     * empty set.
     */
    public ExternalRecommendedVisualization(IExternalChartDescriptor descriptor,
                                            List<Binding> bindings, double score, int rank, String combinationId) {
        super(descriptor.getName(), score, rank, combinationId);
        setColumnBindings(bindings);
        this.descriptor = descriptor;
        this.flexibleSlotCapacitySet = Collections.emptySet();
    }

    /**
     * Copies the given names into a new mutable set, so later changes to the caller's set do not
     * show here.
     */
    public ExternalRecommendedVisualization(IExternalChartDescriptor descriptor,
                                            List<Binding> bindings, double score, int rank, String combinationId,
                                            Set<String> flexibleSlotCapacitySet) {
        this(descriptor, bindings, score, rank, combinationId);
        this.flexibleSlotCapacitySet = new HashSet<>();
        this.flexibleSlotCapacitySet.addAll(flexibleSlotCapacitySet);
    }

    /**
     * Copies the descriptor and appends the other instance's filters, but leaves the flexible slot
     * set unassigned and starts with empty auto-grouping and aggregation maps. The bindings list
     * is stored directly.
     */
    public ExternalRecommendedVisualization(ExternalRecommendedVisualization other,
                                            List<Binding> bindings, double score, int rank) {
        super(other, score, rank);
        this.descriptor = other.descriptor;
        this.columnBinding = bindings;
        baseFilterList.addAll(other.baseFilterList);
    }

    /**
     * Same as the copy above but keeps whatever bindings the base copy sets.
     */
    public ExternalRecommendedVisualization(ExternalRecommendedVisualization other,
                                            double score, int rank) {
        super(other, score, rank);
        this.descriptor = other.descriptor;
        baseFilterList.addAll(other.baseFilterList);
    }

    public Locale getLocale() {
        return locale;
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    public IExternalChartDescriptor getDescriptor() {
        return descriptor;
    }

    public Set<String> getFlexibleSlotCapacitySet() {
        return flexibleSlotCapacitySet;
    }

    @Override
    public void setNaturalLanguage(String label, String title, String description, Locale loc) {
        this.naturalLanguageLabel = label;
        this.naturalLanguageTitle = title;
        this.naturalLanguageDescription = description;
        this.locale = loc;
    }

    /**
     * Merges into the existing map rather than replacing it: entries with the same key are
     * overwritten and the others stay.
     */
    public void setAutoGroupingMap(Map<String, AutoGrouping> autoGroupingMap) {
        this.autoGroupingMap.putAll(autoGroupingMap);
    }

    public Map<String, AutoGrouping> getAutoGrouping() {
        return autoGroupingMap;
    }

    /**
     * Built fresh from the base filter list on every call, so edits to the returned map do not
     * change the filters.
     */
    public Map<String, TopBottomFilter> getTopBottomFilters() {
        return VisRecommenderUtils.getFiltersTopBottomFilters(baseFilterList);
    }

    public Map<String, InclusionExclusionFilter> getInclusionExclusionFilters() {
        return VisRecommenderUtils.getFiltersInclusionExclusionFilters(baseFilterList);
    }

    public List<BaseFilter> getBaseFilterList() {
        return baseFilterList;
    }

    /**
     * Replaces the list with the caller's own instance; later changes the caller makes are seen
     * here and affect equality.
     */
    public void setBaseFilterList(List<BaseFilter> baseFilterList) {
        this.baseFilterList = baseFilterList;
    }

    public Map<String, AggregationType> getAggregationMap() {
        return aggregationMap;
    }

    /**
     * Stores the caller's map itself; this map takes no part in equals or hashCode.
     */
    public void setAggregationMap(Map<String, AggregationType> aggregationMap) {
        this.aggregationMap = aggregationMap;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ExternalRecommendedVisualization)) return false;
        if (!super.equals(o)) return false;
        ExternalRecommendedVisualization that = (ExternalRecommendedVisualization) o;
        // The aggregation map is left out, so two instances that differ only in aggregation types
        // compare equal.
        return Objects.equals(getDescriptor(), that.getDescriptor()) &&
                Objects.equals(getFlexibleSlotCapacitySet(), that.getFlexibleSlotCapacitySet()) &&
                Objects.equals(autoGroupingMap, that.autoGroupingMap) &&
                Objects.equals(getBaseFilterList(), that.getBaseFilterList());
    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares, keeping the two consistent.
        return Objects.hash(super.hashCode(), getDescriptor(), getFlexibleSlotCapacitySet(), autoGroupingMap, getBaseFilterList());
    }
}
