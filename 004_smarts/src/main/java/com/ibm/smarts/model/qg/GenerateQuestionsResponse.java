/*
 * Pairs a numeric status with the generated questions; it is built from JSON or directly, and
 * toJSON turns it back into a string.
 */
package com.ibm.smarts.model.qg;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ibm.smarts.schema.util.JAXBHelper;

import java.io.IOException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GenerateQuestionsResponse {
    private static final Logger LOGGER = LoggerFactory.getLogger(GenerateQuestionsResponse.class);

    private int status;
    private List<Question> questions;

    @JsonCreator
    public GenerateQuestionsResponse(@JsonProperty(value = "status") int status,
                                     @JsonProperty(value = "questions") List<Question> questions) {

        this.status = status;
        // When no questions are given the field keeps its default, so getQuestions returns null
        // rather than an empty list.
        if (questions != null) {
            this.questions = questions;
        }
    }

    public int getStatus() {
        return status;
    }

    public List<Question> getQuestions() {
        return questions;
    }

    /**
     * Returns null instead of throwing when serialization fails with an IOException, and records
     * the failure only at debug level.
     */
    public String toJSON() {
        try {
            return JAXBHelper.marshalToJSON(this, true);
        } catch (IOException e) {
            LOGGER.debug("Problem in converting response to JSON.");
            return null;
        }
    }
}
