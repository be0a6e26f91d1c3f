/*
 * Pairs a ContentType with a list of instance strings, and Jackson builds it from the
 * "ContentType" and "instances" keys. The request builder uses it to wrap lists of chart
 * identifiers, and the list is stored exactly as passed.
 */
package com.ibm.smarts.ca.core.impl.dashboardgenerator;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class Artifact {
    private final ContentType type;
    private final List<String> instances;

    @JsonCreator
    public Artifact(@JsonProperty("ContentType") ContentType type,
                    @JsonProperty("instances") List<String> instances) {
        this.type = type;
        this.instances = instances;
    }

    public ContentType getType() {
        return type;
    }

    public List<String> getInstances() {
        return instances;
    }

}
