/*
 * Groups the sampling inputs of a request, each bound from JSON: inline sample data per dataset,
 * one sample target and sample URIs per dataset.
 */
package com.ibm.smarts.model.builder;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class SamplingInfo {
    private List<SampleData> sampleDataList;
    private SampleTarget sampleTarget;
    private List<SampleUri> sampleUriList;

    /**
     * The JSON names sampleData and sampleUris differ from the field names sampleDataList and
     * sampleUriList; when reading, only the annotation names count.
     */
    @JsonCreator
    public SamplingInfo(@JsonProperty("sampleData") List<SampleData> sampleDataList,
                        @JsonProperty("sampleTarget") SampleTarget sampleTarget,
                        @JsonProperty("sampleUris") List<SampleUri> sampleUriList) {
        this.sampleDataList = sampleDataList;
        this.sampleTarget = sampleTarget;
        this.sampleUriList = sampleUriList;
    }

    public List<SampleData> getSampleDataList() {
        return sampleDataList;
    }

    public SampleTarget getSampleTarget() {
        return sampleTarget;
    }

    public List<SampleUri> getSampleUriList() { return sampleUriList; }
}
