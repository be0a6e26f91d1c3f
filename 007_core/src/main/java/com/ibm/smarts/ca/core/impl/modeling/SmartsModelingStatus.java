package com.ibm.smarts.ca.core.impl.modeling;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Status of a modeling request as it travels in a response: the status code and its message.
 */
public class SmartsModelingStatus {

    private final String statusCode;
    private final String message;

    /**
     * Nothing is checked. Either field is null when its key is missing from the JSON.
     */
    @JsonCreator
    public SmartsModelingStatus(@JsonProperty("statusCode") String statusCode,
                                @JsonProperty("message") String message) {
        this.statusCode = statusCode;
        this.message = message;
    }

    public String getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }
}
