/*
 * Lists the status codes a dashboard-generation response can carry, each with a numeric code and a
 * readable message. fromJSON and toJSON convert a status through CommonJAXBHelper, and fromJSON
 * logs and returns null when parsing fails.
 */
package com.ibm.smarts.ca.core.impl.dashboardgenerator;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ibm.smarts.common.util.CommonJAXBHelper;
import com.ibm.smarts.core.exceptions.json.JsonDeserializeException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public enum SmartsStatus {
    OK(0, "The request was completed successfully"),
    NO_SMARTS_MODULE_SPECIFIED(1, "No smarts module specified"),
    SMARTS_MODULE_NOT_FOUND(2, "Smarts module not found"),
    SMARTS_MODULE_TIMEOUT(3, "Smarts module timeout"),
    JSON_ERROR_IN_INPUT(4, "JSON error in input"),
    RECOMMENDER_TIMEOUT(5, "Timed out generating recommendations"),
    MISSING_REQUIRED_PARAMETERS(6, "One of sourceModuleId, sourceModuleURI or sourceModule must be specified"),
    SMARTS_MODULE_NOT_READY(7, "Smarts module not ready"),
    NO_MEASURE_NO_RESULTS(8, "No suitable measure column was found to create content."),

    GENERAL_NO_RESULTS(9, "No suitable results were found to create content."),
    ERROR(100, "We were unable to process your request due to an unknown error");

    private static final Logger LOGGER = LoggerFactory.getLogger(SmartsStatus.class);

    /**
     * Holds the numeric code. The codes run 0 to 9 for the specific outcomes, with ERROR at 100,
     * so for example SMARTS_MODULE_NOT_READY is 7 and OK is 0.
     */
    private final int value;
    private String details;

    @JsonCreator
    SmartsStatus(@JsonProperty("value") int value, @JsonProperty("details") String details) {
        this.value = value;
        this.details = details;
    }

    public int getValue() {
        return value;
    }

    public String getDetails() {
        return details;
    }

    /**
     * Returns null after logging when str cannot be parsed into a status.
     */
    public static SmartsStatus fromJSON(String str) {
        try {
            return CommonJAXBHelper.unmarshalFromJSON(SmartsStatus.class, str);
        } catch (JsonDeserializeException e) {
            LOGGER.error("Unable to deserialize JSON in the SmartsStatus class", e);
            return null;
        }

    }

    public String toJSON() {
        return CommonJAXBHelper.marshalToJSON(this, true);
    }
    
}
