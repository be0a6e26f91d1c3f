/*
 * Carries the reply to a related-columns request: a numeric status, a details text, a list of
 * column recommendations and an optional continuation token, and converts it to and from JSON.
 * Jackson builds it through the annotated four-argument constructor. The two shorter constructors
 * build status-only or exception replies with an empty recommendation list and no token.
 */
package com.ibm.smarts.insights.rest;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ibm.smarts.common.util.CommonJAXBHelper;
import com.ibm.smarts.visualization.recommender.schema.SmartsStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * ALWAYS keeps null members such as continuationToken in the serialized JSON instead of leaving
 * them out.
 */
@JsonInclude(value=JsonInclude.Include.ALWAYS)
public class RelatedColResponse {

	private int smartsStatus;

    private String details;

    private List<ColRecommendation> recommendations;

    private String continuationToken;
    
    @JsonCreator
    public RelatedColResponse(
    	@JsonProperty("smartsStatus") int smartsStatus,
    	@JsonProperty("details") String details,
    	@JsonProperty("recommendations") List<ColRecommendation> recommendations,
    	@JsonProperty("continuationToken") String continuationToken) {
        
        this.smartsStatus = smartsStatus;
        this.details = details;
        this.recommendations = recommendations;
        this.continuationToken = continuationToken;
    }

    public RelatedColResponse(SmartsStatus smartsStatus) {
    	// The status enum gives both the numeric code and the details text, so callers pass only
    	// the status.
    	this(smartsStatus.getValue(), smartsStatus.getDetails(), new ArrayList<ColRecommendation>(), null);
    }
    
    public RelatedColResponse(Exception e) {
       // Any exception maps to the ERROR code, and its message, which may be null, becomes the
       // details.
       this(SmartsStatus.ERROR.getValue(), e.getMessage(), new ArrayList<ColRecommendation>(), null);
    }
    
    public List<ColRecommendation> getRecommendations() {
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

	public static RelatedColResponse fromJSON(String json){
		return CommonJAXBHelper.unmarshalFromJSON(RelatedColResponse.class, json);
	}

	public String toJSON(){
		return CommonJAXBHelper.marshalToJSON(this, true);
	}
}
