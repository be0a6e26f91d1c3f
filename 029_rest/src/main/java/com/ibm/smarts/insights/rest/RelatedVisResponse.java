/*
 * Carries the reply to a related-visualization request: a numeric status code, its details text, a
 * list of recommendations and a continuation token. Jackson rebuilds it through the annotated
 * four-argument constructor, matching JSON property names. Server code instead uses the other
 * constructors, which take the code and details from a SmartsStatus and wrap recommended
 * visualizations as VisRecommendation entries. fromJSON and toJSON pass the string form through
 * CommonJAXBHelper.
 */
package com.ibm.smarts.insights.rest;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ibm.smarts.common.util.CommonJAXBHelper;
import com.ibm.smarts.visualization.recommender.schema.IRecommendedVisualization;
import com.ibm.smarts.visualization.recommender.schema.SmartsStatus;
import com.ibm.smarts.visualization.recommender.schema.VisRecommendation;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Contains response to request for related visualizations.
 *
 * A response contains a collection of related visualization recommendations, a status with details
 * and a continuation token.
 *
 */
@JsonInclude(value = JsonInclude.Include.ALWAYS)
public class RelatedVisResponse {

	/**
	 * Numeric status code; the non-JSON constructors fill it from SmartsStatus.getValue().
	 */
	private int smartsStatus;
	private String details;
	private List<VisRecommendation> recommendations;
	private String continuationToken;

	/**
	 * Stores the given list itself rather than a copy, so later changes to that list show through
	 * getRecommendations.
	 */
	@JsonCreator
	public RelatedVisResponse(@JsonProperty("smartsStatus") int smartsStatus, @JsonProperty("details") String details,
			@JsonProperty("recommendations") List<VisRecommendation> recommendations,
			@JsonProperty("continuationToken") String continuationToken)
	{
		this.smartsStatus = smartsStatus;
		this.details = details;
		this.recommendations = recommendations;
		this.continuationToken = continuationToken;
	}

	/**
	 * Leaves continuationToken null, and a null list fails at the stream() call.
	 */
	public RelatedVisResponse(List<? extends IRecommendedVisualization> recommendedVisualizations, SmartsStatus smartsStatus) {
		this.smartsStatus = smartsStatus.getValue();
		this.details = smartsStatus.getDetails();
		// Wraps each element in a VisRecommendation, keeping input order, so three inputs give
		// three entries.
		this.recommendations = recommendedVisualizations.stream().map((IRecommendedVisualization recViz) -> new VisRecommendation(recViz)).collect(Collectors.toList());
	}

	public RelatedVisResponse(List<? extends IRecommendedVisualization> recommendedVisualizations) {
		// Treats a bare list of results as a successful response.
		this( recommendedVisualizations, SmartsStatus.OK);
	}
	
	public RelatedVisResponse(SmartsStatus smartsStatus) {
		// Passes an empty mutable list, so a status-only response still returns a list rather than
		// null.
		this(new ArrayList<>(), smartsStatus);
	}
	
	public RelatedVisResponse(Exception e) {
		// Marks the response as an error with empty details and no recommendations.
		this.smartsStatus = SmartsStatus.ERROR.getValue();
		this.details = "";
		this.recommendations = new ArrayList<>();
	}

	public RelatedVisResponse(VisRecommendation visRecommendation) {
		this.smartsStatus = SmartsStatus.OK.getValue();
		this.details = SmartsStatus.OK.getDetails();
		this.recommendations = new ArrayList<>();
		// The list is a fresh ArrayList, so this single recommendation is its only entry.
		this.recommendations.add(visRecommendation);
	}

	public List<VisRecommendation> getRecommendations() {
		return recommendations;
	}

	public int getSmartsStatus() {
		return smartsStatus;
	}

	public String getDetails() {
		return details;
	}

	public String getContinuationToken() {
		return continuationToken;
	}


	public static RelatedVisResponse fromJSON(String data) {

		return CommonJAXBHelper.unmarshalFromJSON(RelatedVisResponse.class, data);
	}

	public String toJSON() {
		return CommonJAXBHelper.marshalToJSON(this, true);
	}



}
