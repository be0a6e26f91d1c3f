/*
 * Immutable pair of a content type and a list of instance strings, built by Jackson from the JSON
 * keys ContentType and instances; requests carry lists of these as included or excluded artifacts.
 */
package com.ibm.smarts.ca.core.impl.contentrecommender;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class Artifact {
    final private ContentType type;
    final private List<String> instances;

    @JsonCreator
    public Artifact(@JsonProperty("ContentType") ContentType type,
                    @JsonProperty("instances") List<String> instances) {
        this.type = type;
        // The list is stored as given, not copied, so later changes by the caller show through
        // getInstances.
        this.instances = instances;
    }

    public ContentType getType() {
        return type;
    }

    public List<String> getInstances() {
        return instances;
    }
}
