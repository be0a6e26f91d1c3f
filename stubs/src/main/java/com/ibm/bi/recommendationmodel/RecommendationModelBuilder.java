// Stand-in for the host's vis-recommender learning model (package com.ibm.bi.recommendationmodel):
// reads a model back from its JSON.
package com.ibm.bi.recommendationmodel;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

/** Reads a {@link RecommendationModel} from the JSON its bean properties are written to. */
public final class RecommendationModelBuilder {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private RecommendationModelBuilder() {
    }

    /**
     * The model in the JSON text; an empty model when there is no text (no model stored yet).
     *
     * @throws IOException when the text is not a model
     */
    public static RecommendationModel fromJsonString(String json) throws IOException {
        if (json == null || json.trim().isEmpty()) {
            return new RecommendationModel();
        }
        return MAPPER.readValue(json, RecommendationModel.class);
    }
}
