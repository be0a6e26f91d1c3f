/*
 * Pairs a question's text with its intermediate representation and a float score. All three come
 * from the JSON constructor and can be replaced through the setters.
 */
package com.ibm.smarts.model.qg;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class Question {
    private IQR iqr;
    private String text;
    private float score;

    /**
     * Stores the arguments as given; a score missing from the JSON becomes 0.0.
     */
    @JsonCreator
    public Question(@JsonProperty(value = "iqr") IQR iqr,
                    @JsonProperty(value = "text") String text,
                    @JsonProperty(value = "score") float score) {
        this.iqr = iqr;
        this.text = text;
        this.score = score;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public IQR getIQR() {
        return iqr;
    }

    public void setIQR(IQR iqr) {
        this.iqr = iqr;
    }

    public float getScore() {
        return score;
    }

    public void setScore(float score) {
        this.score = score;
    }
}
