/*
 * Groups lists of QGEncodedSamples under string keys in a ConcurrentHashMap, so several threads
 * can add entries at once.
 */
package com.ibm.smarts.model.builder;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class QGEncodedSamplesContainer {
    @JsonProperty("dataSetEncodedSamples")
    private Map<String, List<QGEncodedSamples>> dataSetEncodedSamples;

    @JsonCreator
    public QGEncodedSamplesContainer() {
        this.dataSetEncodedSamples = new ConcurrentHashMap<>();
    }

    /**
     * Returns the live map, so callers fill it directly; ConcurrentHashMap rejects null keys and
     * null values.
     */
    public Map<String, List<QGEncodedSamples>> getDataSetEncodedSamples() {
        return dataSetEncodedSamples;
    }
}
