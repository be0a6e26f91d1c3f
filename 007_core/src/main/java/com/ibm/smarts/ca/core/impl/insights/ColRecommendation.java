/*
 * Holds one related-columns recommendation: a list of VisColumn entries and a score. Jackson can
 * build it from JSON, or it can be built by taking the columns and score of a VisRecommendation.
 */
package com.ibm.smarts.ca.core.impl.insights;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ibm.smarts.visualization.recommender.schema.VisColumn;
import com.ibm.smarts.visualization.recommender.schema.VisRecommendation;

import java.util.List;

@JsonInclude(JsonInclude.Include.ALWAYS)
public class ColRecommendation {
	private List<VisColumn> columns;
	@JsonInclude(JsonInclude.Include.ALWAYS)
	private double score;

	@JsonCreator
	public ColRecommendation(@JsonProperty("columns") List<VisColumn> columns, @JsonProperty("score") Double score) {
		this.columns = columns;
		this.score = score;
	}

	public ColRecommendation(VisRecommendation visRecommendation) {
		this.columns = visRecommendation.getColumns();
		this.score = visRecommendation.getScore();
	}

	public List<VisColumn> getColumns() {
		return columns;
	}

	public Double getScore() {
		return score;
	}
}
