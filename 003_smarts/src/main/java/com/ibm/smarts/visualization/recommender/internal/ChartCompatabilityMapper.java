/*
 * Maps a chart name to the list of chart names recorded for it. The map is either bound by Jackson
 * from a "map" JSON property or created empty and filled with addCompatabilitymappings. Lookups of
 * unknown charts return an empty list.
 */
package com.ibm.smarts.visualization.recommender.internal;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ChartCompatabilityMapper {

    public final Map<String, List<String>> chartsCompatibilityMap;

    @JsonCreator
    public ChartCompatabilityMapper(@JsonProperty("map") Map<String, List<String>> map) {
        // The JSON-bound map is stored as given, not copied.
        this.chartsCompatibilityMap = map;
    }

    public ChartCompatabilityMapper() {
        this.chartsCompatibilityMap = new HashMap<>();
    }

    public void addCompatabilitymappings(String chart, List<String> charts) {
        // A second call for the same chart replaces its earlier list rather than merging with it.
        this.chartsCompatibilityMap.put(chart, charts);
    }

    public List<String> getChartCompatability(String chart) {
        // An unknown chart gets Collections.emptyList(), which is immutable, so callers must not
        // add to the result.
        return chartsCompatibilityMap.getOrDefault(chart, Collections.emptyList());
    }

    public Set<String> keySet() {
        return this.chartsCompatibilityMap.keySet();
    }

    @Override
    public String toString() {
        return "ChartCompatabilityMapper [chartsCompatibilityMap=" + chartsCompatibilityMap + "]";
    }

}
