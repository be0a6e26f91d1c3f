/*
 * Records the preferences collected per chart name for one data context vector, and converts
 * itself to and from JSON. Preferences are grouped by chart name, either one at a time or as a
 * whole list per name when JSON is read. Equality covers both the vector and the map.
 */
package com.ibm.smarts.visualization.recommender.internal.learning;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.ibm.smarts.common.util.CommonJAXBHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * A class to represent context information about a particular chart being preferred by the user.
 */
public class ChartPreferenceContext {

    // n dimension vector that describes the raw information of the data rendered by the chart
    private List<Double> contextVector;

    // map of chart names to their list of chart preferences
    private Map<String, List<PreferedChart>> chartPreferenceMap;

    public ChartPreferenceContext() {
        this.contextVector = new ArrayList<>();
        this.chartPreferenceMap = new HashMap<>();
    }

    /**
     * Stores the caller's list itself, so later changes to that list show through
     * getContextVector.
     */
    public ChartPreferenceContext(List<Double> context) {
        this.contextVector = context;
        this.chartPreferenceMap = new HashMap<>();
    }

    public void addChartPreference(PreferedChart chart) {
        // Creates the list for a chart name on first use; a later preference with the same name is
        // appended, not merged or deduplicated.
        List<PreferedChart> charts = chartPreferenceMap.computeIfAbsent(chart.getChartName(),
                aChart -> new ArrayList<>());
        charts.add(chart);
    }

    public List<PreferedChart> getChartPreference(String chartName) {
        // An unknown name yields an immutable empty list, so callers must not add to the result to
        // register preferences.
        return chartPreferenceMap.getOrDefault(chartName, Collections.emptyList());
    }

    public List<Double> getContextVector() {
        return contextVector;
    }

    public void setContextVector(List<Double> contextVector) {
        this.contextVector = contextVector;
    }

    /**
     * Jackson writes each map entry as its own top-level JSON property keyed by chart name instead
     * of nesting the entries under one field.
     */
    @JsonAnyGetter
    public Map<String, List<PreferedChart>> getChartPreferenceMap() {
        return chartPreferenceMap;
    }

    /**
     * Jackson routes every JSON property that matches no bean property here, replacing any list
     * already stored under that chart name.
     */
    @JsonAnySetter
    public void addChartPreference(String chart, List<PreferedChart> preferences) {
        chartPreferenceMap.put(chart, preferences);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ChartPreferenceContext)) {
            return false;
        }
        ChartPreferenceContext that = (ChartPreferenceContext) o;
        return Objects.equals(getContextVector(), that.getContextVector())
                && Objects.equals(getChartPreferenceMap(), that.getChartPreferenceMap());
    }

    @Override
    public int hashCode() {
        return Objects.hash(getContextVector(), getChartPreferenceMap());
    }

    @Override
    public String toString() {
        return "ChartPreferenceContext{" + "contextVector=" + contextVector + ", chartPreferenceMap=" + chartPreferenceMap + '}';
    }

    public static ChartPreferenceContext fromJSON(String json) {
        return CommonJAXBHelper.unmarshalFromJSON(ChartPreferenceContext.class, json);
    }

    public String toJSON() {
        return CommonJAXBHelper.marshalToJSON(this, true);
    }

}
