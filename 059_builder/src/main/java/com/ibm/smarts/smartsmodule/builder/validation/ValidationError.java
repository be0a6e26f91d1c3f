package com.ibm.smarts.smartsmodule.builder.validation;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A single validation error: the status code (such as Smarts-KDS-402) and its message, serialized
 * in error responses as part of {@link ValidationErrors}.
 */
public class ValidationError {
    private final String status;
    private final String message;

    /**
     * The only place the fields are set, so they never change afterwards. Neither is checked, so
     * either may be null.
     */
    @JsonCreator
    public ValidationError(@JsonProperty("status") String status, @JsonProperty("message") String message) {
        this.status = status;
        this.message = message;
    }

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        // A null field prints as 'null' in quotes.
        return "ValidationError{" +
                "status='" + status + '\'' +
                ", message='" + message + '\'' +
                '}';
    }
}
