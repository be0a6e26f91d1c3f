/*
 * Pairs a dataset id with the URI of its sample, bound from JSON; SamplingInfo lists these under
 * the sampleUris property.
 */
package com.ibm.smarts.model.builder;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class SampleUri {
    private String datasetId;
    private String sampleUri;

    @JsonCreator
    public SampleUri(@JsonProperty("datasetId") String datasetId,
                     @JsonProperty("sampleUri") String sampleUri) {
        this.datasetId = datasetId;
        this.sampleUri = sampleUri;
    }

    public String getDatasetId() {
        return datasetId;
    }

    public String getSampleUri() {
        return sampleUri;
    }
}
