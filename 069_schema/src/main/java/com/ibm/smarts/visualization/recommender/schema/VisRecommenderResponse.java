/*
 * Holds the recommender's reply: an integer status code, a detail message and a list of
 * VisRecommendation. It is built either by Jackson through the @JsonCreator constructor, or from a
 * SmartsStatus and IRecommendedVisualization results, each of which the VisRecommendation
 * constructor wraps. There are two serializers: toJSON goes through CommonJAXBHelper, and
 * toJSONObject builds the JSON by hand.
 */
package com.ibm.smarts.visualization.recommender.schema;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.smarts.common.util.CommonJAXBHelper;
import com.ibm.smarts.core.exceptions.json.JsonDeserializeException;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Tells Jackson to write every property, so null details or recommendations appear as explicit
 * nulls.
 */
@JsonInclude(value = JsonInclude.Include.ALWAYS)
public class VisRecommenderResponse {
    private int smartsStatus;
    private String details;
    private List<VisRecommendation> recommendations;

    @JsonCreator
    public VisRecommenderResponse(@JsonProperty("smartsStatus") int smartsStatus,
                                  @JsonProperty("details") String details,
                                  @JsonProperty("recommendations") List<VisRecommendation> recommendations) {
        this.smartsStatus = smartsStatus;
        this.details = details;
        this.recommendations = recommendations;
    }

    /**
     * Copies the status code and details out of the enum. The list must not be null, and each
     * element becomes a new VisRecommendation.
     */
    public VisRecommenderResponse(List<? extends IRecommendedVisualization> recommendedVisualizations, SmartsStatus smartsStatus) {
        this.smartsStatus = smartsStatus.getValue();
        this.details = smartsStatus.getDetails();
        this.recommendations = recommendedVisualizations.stream().map(VisRecommendation::new).collect(Collectors.toList());
    }

    public VisRecommenderResponse(List<? extends IRecommendedVisualization> recommendedVisualizations) {
        this(recommendedVisualizations, SmartsStatus.OK);
    }

    /**
     * Gives an empty, mutable recommendations list with the given status.
     */
    public VisRecommenderResponse(SmartsStatus smartsStatus) {
        this(new ArrayList<>(), smartsStatus);
    }

    /**
     * Sets ERROR with empty details and no recommendations; nothing from e is recorded.
     */
    public VisRecommenderResponse(Exception e) {
        this.smartsStatus = SmartsStatus.ERROR.getValue();
        this.details = "";
        this.recommendations = new ArrayList<>();
    }

    public VisRecommenderResponse(VisRecommendation visRecommendation) {
        this.smartsStatus = SmartsStatus.OK.getValue();
        this.details = SmartsStatus.OK.getDetails();
        this.recommendations = new ArrayList<>();
        this.recommendations.add(visRecommendation);
    }

    public List<VisRecommendation> getRecommendations() {
        return recommendations;
    }

    public void setRecommendations(List<VisRecommendation> recommendations) {
        this.recommendations = recommendations;
    }

    public int getSmartsStatus() {
        return smartsStatus;
    }

    public String getDetails() {
        return details;
    }

    /**
     * Returns null on a parse failure without logging it.
     */
    public static VisRecommenderResponse fromJSON(String json) {
        try {
            return CommonJAXBHelper.unmarshalFromJSON(VisRecommenderResponse.class, json);
        } catch (JsonDeserializeException e) {
            return null;
        }
    }

    public String toJSON() {
        return CommonJAXBHelper.marshalToJSON(this, true);
    }

    /**
     * Unlike toJSON, this leaves the recommendations key out entirely when the list is null.
     */
    public JSONObject toJSONObject() {
        JSONObject json = new JSONObject();
        json.put("smartsStatus", smartsStatus);
        json.put("details", details);

        if (recommendations != null) {
            JSONArray jsonRecommendations = new JSONArray();
            recommendations.stream().forEach(r -> jsonRecommendations.add(r.toJSONObject()));
            json.put("recommendations", jsonRecommendations);
        }
        return json;
    }

}
