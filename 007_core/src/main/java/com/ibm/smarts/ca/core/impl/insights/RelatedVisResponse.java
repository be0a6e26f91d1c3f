/*
 * Carries the result of a related-visualization call: a numeric status, a details text, the
 * recommended visualizations and a continuation token for fetching more results. Only the
 * constructor sets the recommendations and the token, because they have getters but no setters.
 * JSON conversion goes through CommonJAXBHelper, and null fields are still written out.
 */
package com.ibm.smarts.ca.core.impl.insights;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ibm.smarts.common.util.CommonJAXBHelper;
import com.ibm.smarts.visualization.recommender.schema.VisRecommendation;

import java.util.List;

/**
 * Fields that are null are written to JSON as null instead of being left out.
 */
@JsonInclude(JsonInclude.Include.ALWAYS)
public class RelatedVisResponse {

    private int smartsStatus;
    private String details;
    private List<VisRecommendation> recommendations;
    private String continuationToken;

    /**
     * The only constructor, which Jackson uses as creator when reading JSON; recommendations and
     * continuationToken cannot be changed afterwards.
     */
    @JsonCreator
    public RelatedVisResponse(@JsonProperty("smartsStatus") int smartsStatus,
            @JsonProperty("details") String details, 
            @JsonProperty("recommendations") List<VisRecommendation> recommendations,
            @JsonProperty("continuationToken") String continuationToken) {
        this.smartsStatus = smartsStatus;
        this.details = details;
        this.recommendations = recommendations;
        this.continuationToken = continuationToken;
    }

    /**
     * @return the recommendations
     */
    public List<VisRecommendation> getRecommendations() {
        return recommendations;
    }

    /**
     * @return the smartsStatus
     */
    public int getSmartsStatus() {
        return smartsStatus;
    }

    /**
     * @param smartsStatus the smartsStatus to set
     */
    public void setSmartsStatus(int smartsStatus) {
        this.smartsStatus = smartsStatus;
    }

    /**
     * @return the details
     */
    public String getDetails() {
        return details;
    }

    /**
     * @param details the details to set
     */
    public void setDetails(String details) {
        this.details = details;
    }

    /**
     * @return the continuationToken
     */
    public String getContinuationToken() {
        return continuationToken;
    }

    /**
     * Unlike RelatedVisRequest.fromJSON, this catches nothing, so a parse failure from the helper
     * reaches the caller instead of becoming null.
     */
    public static RelatedVisResponse fromJSON(String json) {
        return CommonJAXBHelper.unmarshalFromJSON(RelatedVisResponse.class, json);
    }

    public String toJSON() {
        return CommonJAXBHelper.marshalToJSON(this, true);
    }    
}
