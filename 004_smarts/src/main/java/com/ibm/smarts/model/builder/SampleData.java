/*
 * Carries inline sample strings for one dataset, bound from JSON; SamplingInfo holds a list of
 * these.
 */
package com.ibm.smarts.model.builder;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class SampleData {
    private String datasetId;
    private String[] samples;

    @JsonCreator
    public SampleData(@JsonProperty("datasetId") String datasetId,
                      @JsonProperty("samples") String[] samples) {
        this.datasetId = datasetId;
        this.samples = samples;
    }

    public String getDatasetId() {
        return datasetId;
    }

    /**
     * Returns the stored array itself, not a copy.
     */
    public String[] getSamples() {
        return samples;
    }
}
