package com.ibm.smarts.content.recommender.internal.context.drivers;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * The target field of one decision tree, read from the "fields.target" entry of a key-drivers
 * result. Unknown JSON properties are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Target {
    /**
     * Public final fields, read directly. Jackson fills them only through the creator.
     */
    public final String id;
    /**
     * Only the reference is final. The list can still be changed through the field.
     */
    public final List<String> categories = new ArrayList<>();
    public final String label;

    /**
     * The categories list is copied, and null gives an empty list.
     */
    public @JsonCreator Target(@JsonProperty("id") String id, @JsonProperty("categories") List<String> categories,
                               @JsonProperty("label") String label) {
        this.id = id;
        if (categories != null)
            this.categories.addAll(categories);
        this.label = label;
    }
}
