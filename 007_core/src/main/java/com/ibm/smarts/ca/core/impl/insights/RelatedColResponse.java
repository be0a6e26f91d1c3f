/*
 * Reply of the related-columns endpoint. It holds a status code, a details text, a list of
 * ColRecommendation and a continuation token. Jackson creates it from the JSON body, and callers
 * read it through getters.
 */
package com.ibm.smarts.ca.core.impl.insights;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ibm.smarts.common.util.CommonJAXBHelper;

import java.util.List;

@JsonInclude(JsonInclude.Include.ALWAYS)
public class RelatedColResponse {

    private int smartsStatus;
    private String details;
    private List<ColRecommendation> recommendations;
    private String continuationToken;

    @JsonCreator
    public RelatedColResponse(@JsonProperty("smartsStatus") int smartsStatus, @JsonProperty("details") String details,
                               @JsonProperty("recommendations") List<ColRecommendation> recommendations,
                               @JsonProperty("continuationToken") String continuationToken) {
        this.smartsStatus = smartsStatus;
        this.details = details;
        this.recommendations = recommendations;
        this.continuationToken = continuationToken;
    }

    /**
     * Returns the list exactly as received, without copying it; it is null when the reply carried
     * no recommendations.
     */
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

    /**
     * Unlike RelatedColRequest.fromJSON, parse errors are not caught here, so they propagate to
     * the caller. Inside relatedColumnsAsync they complete the future exceptionally.
     */
    public static RelatedColResponse fromJSON(String str) {
        return CommonJAXBHelper.unmarshalFromJSON(RelatedColResponse.class, str);
    }

    /**
     * Marshals every property through CommonJAXBHelper, the reverse of fromJSON.
     */
    public String toJSON() {
        return CommonJAXBHelper.marshalToJSON(this, true);
    }
}
