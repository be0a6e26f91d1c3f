/*
 * Holds the status and containers from a recommend reply, built by Jackson from JSON in which the
 * containers key fills the contents list. fromJSON returns null instead of throwing when the text
 * cannot be parsed.
 */
package com.ibm.smarts.ca.core.impl.contentrecommender;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ibm.smarts.common.Status;
import com.ibm.smarts.common.util.CommonJAXBHelper;
import com.ibm.smarts.core.exceptions.json.JsonDeserializeException;

import java.util.Collections;
import java.util.List;

/**
 * Status and containers of the related contents found.
 */
public class ContentRecommenderResponse {

    private Status status;
    /**
     * Starts as an immutable empty list and keeps it when the JSON has no containers, so
     * getContents never returns null.
     */
    private List<Container> contents = Collections.emptyList();

    @JsonCreator
    public ContentRecommenderResponse(@JsonProperty("status") Status status,
                                      @JsonProperty("containers") List<Container> contents) {
        this.status = status;
        if (contents != null)
            this.contents = contents;
    }

    public Status getStatus() {
        return status;
    }

    public List<Container> getContents() {
        return contents;
    }

    public static ContentRecommenderResponse fromJSON(String json) {
        try {
            return CommonJAXBHelper.unmarshalFromJSON(ContentRecommenderResponse.class, json);
        } catch (JsonDeserializeException e) {
            // The parse error is dropped, so the client's future completes with null for
            // unreadable replies.
            return null;
        }
    }
}
