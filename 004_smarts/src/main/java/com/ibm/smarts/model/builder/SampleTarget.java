/*
 * Describes the sampling target: asset id, module type, a connections string, sample size and
 * seed. Jackson fills the first four through the constructor, and size and seed can be changed
 * later through the setters.
 */
package com.ibm.smarts.model.builder;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class SampleTarget {
    private String assetId;
    private String moduleType;
    private String connections;
    private int sampleSize;
    /**
     * Starts at Integer.MIN_VALUE and is not a constructor argument, so a deserialized target
     * keeps that value until setSampleSeed is called.
     */
    private int sampleSeed = Integer.MIN_VALUE;

    @JsonCreator
    public SampleTarget(@JsonProperty("assetId") String assetId,
                        @JsonProperty("moduleType") String moduleType,
                        @JsonProperty("connections") String connections,
                        @JsonProperty("sampleSize") int sampleSize) {
        this.assetId = assetId;
        this.moduleType = moduleType;
        this.connections = connections;
        this.sampleSize = sampleSize;
    }

    public String getAssetId() {
        return assetId;
    }

    public String getModuleType() {
        return moduleType;
    }

    public String getConnections() {
        return connections;
    }

    public int getSampleSize() {
        return sampleSize;
    }

    public int getSampleSeed() {
        return sampleSeed;
    }

    public void setSampleSize(int sampleSize) {
        this.sampleSize = sampleSize;
    }

    public void setSampleSeed(int sampleSeed) {
        this.sampleSeed = sampleSeed;
    }
}
