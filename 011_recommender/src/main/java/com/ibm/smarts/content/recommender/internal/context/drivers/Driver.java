/*
 * Holds one model input read by Jackson from an entry of fields.inputs; DecisionTree indexes these
 * by id.
 */
package com.ibm.smarts.content.recommender.internal.context.drivers;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

public class Driver {
    public final String id;
    public final List<String> categories = new ArrayList<>();
    public final String label;
    public final double importance;

    public @JsonCreator Driver(@JsonProperty("id") String id, @JsonProperty("categories") List<String> categories,
                               @JsonProperty("label") String label, @JsonProperty("importance") Double importance) {
        this.id = id;
        // The given categories are copied into this object's own list; when absent, the list stays
        // empty rather than null.
        if (categories != null)
            this.categories.addAll(categories);
        this.label = label;
        this.importance = importance;
    }
}
