/*
 * Maps a label to the set of chart names registered for it, read from the JSON "map" property.
 */
package com.ibm.smarts.visualization.recommender.internal;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class LabelChartsMapper {

    public final Map<String, Set<String>> labelChartsMap;

    @JsonCreator
    public LabelChartsMapper(@JsonProperty("map") Map<String, Set<String>> map) {
        labelChartsMap = map;
    }

    public LabelChartsMapper() {
        labelChartsMap = new HashMap<>();
    }

    /**
     * Replaces any set already stored for the label instead of merging with it.
     */
    public void addLabelmappings(String label, Set<String> charts) {
        labelChartsMap.put(label, charts);
    }

    /**
     * An unknown label gives an immutable empty set, never null.
     */
    public Set<String> mapLabel(String label) {
        return labelChartsMap.getOrDefault(label, Collections.emptySet());
    }

}
