package com.ibm.smarts.model.builder;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Jackson-bound features of a column's samples besides their embedding: the shortest and longest
 * sample length in characters.
 */
public class SampleExtraFeatures {
    private int minLength;
    private int maxLength;

    /**
     * Both properties are primitive ints. Under Jackson's default settings, a property missing
     * from the JSON arrives as 0.
     */
    @JsonCreator
    public SampleExtraFeatures(@JsonProperty("minLength") int minLength, @JsonProperty("maxLength") int maxLength) {
        this.minLength = minLength;
        this.maxLength = maxLength;
    }

    public int getMinLength() {
        return minLength;
    }

    public int getMaxLength() {
        return maxLength;
    }
}
