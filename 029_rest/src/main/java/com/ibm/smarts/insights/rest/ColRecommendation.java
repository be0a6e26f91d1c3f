/*
 * Carries one column recommendation, a list of columns plus a score, built either by Jackson from
 * JSON or copied from a VisRecommendation.
 */
package com.ibm.smarts.insights.rest;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ibm.smarts.visualization.recommender.schema.VisColumn;
import com.ibm.smarts.visualization.recommender.schema.VisRecommendation;

import java.util.List;

@JsonInclude(value=JsonInclude.Include.ALWAYS)
public class ColRecommendation {
    private List<VisColumn> columns;
    @JsonInclude(value=JsonInclude.Include.ALWAYS)
    private double score;

    @JsonCreator
    public ColRecommendation(@JsonProperty(value="columns") List<VisColumn> columns, @JsonProperty(value="score") Double score) {
        this.columns = columns;
        // The score field is a primitive double, so unboxing throws NullPointerException when the
        // JSON has no score and Jackson passes null.
        this.score = score;
    }

    public ColRecommendation(VisRecommendation visRecommendation) {
        this.columns = visRecommendation.getColumns();
        this.score = visRecommendation.getScore();
    }

    public List<VisColumn> getColumns() {
        return this.columns;
    }

    public Double getScore() {
        return this.score;
    }
}
