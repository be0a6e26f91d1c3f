/*
 * Pairs a representation with a float score; there are no setters, so the pair is fixed once
 * built, though the IQR it holds can still be changed.
 */
package com.ibm.smarts.model.qg;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class ScoredIQR {

    private IQR iqr;
    private float score;

    @JsonCreator
    public ScoredIQR(@JsonProperty(value = "iqr") IQR iqr,
                     @JsonProperty(value = "score") float score) {
        this.iqr = iqr;
        this.score = score;
    }

    public IQR getIqr() {
        return iqr;
    }

    public float getScore() {
        return score;
    }


}
