/*
 * Holds the validation errors returned in a 400 response, built either from a single KDSStatus or
 * from a collected list; Jackson uses the annotated constructor when reading JSON.
 */
package com.ibm.smarts.smartsmodule.builder.validation;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

public class ValidationErrors {
    List<ValidationError> errors = new ArrayList<>();

    @JsonCreator
    public ValidationErrors(@JsonProperty("errors") List<ValidationError> errors) {
        this.errors = errors;
    }

    public ValidationErrors(final KDSStatus status) {
        // Uses the status message unformatted, so it suits only statuses without placeholders.
        errors.add(new ValidationError(status.getStatus(), status.getMessage()));
    }

    public List<ValidationError> getErrors() {
        return errors;
    }

    @Override
    public String toString() {
        return "ValidationErrors{" +
                "errors=" + errors +
                '}';
    }
}
