/*
 * Holds the parsed reply from the dashboard generator: a SmartsStatus and the generated containers
 * read from the "containers" key. CaDashboardGeneratorClient builds it through fromJSON.
 */
package com.ibm.smarts.ca.core.impl.dashboardgenerator;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ibm.smarts.common.util.CommonJAXBHelper;
import com.ibm.smarts.core.exceptions.json.JsonDeserializeException;

import java.util.Collections;
import java.util.List;

public class GenerateDashboardResponse {

    private SmartsStatus smartsStatus;
    /**
     * Defaults to an empty list, and the constructor keeps that default when "containers" is
     * absent or null, so getContents does not return null for a parsed response.
     */
    private List<Container> contents = Collections.emptyList();

    @JsonCreator
    public GenerateDashboardResponse(@JsonProperty("smartsStatus") SmartsStatus smartsStatusIn,
                                     @JsonProperty("containers") List<Container> contentsIn) {
        smartsStatus = smartsStatusIn;
        if (contentsIn != null) {
            contents = contentsIn;
        }
    }

    public SmartsStatus getSmartsStatus() {
        return smartsStatus;
    }

    public List<Container> getContents() {
        return contents;
    }

    /**
     * Returns null without logging when str cannot be parsed, and
     * CaDashboardGeneratorClient.generate passes that null straight to its caller.
     */
    public static GenerateDashboardResponse fromJSON(String str) {
        try {
            return CommonJAXBHelper.unmarshalFromJSON(GenerateDashboardResponse.class, str);
        } catch (JsonDeserializeException e) {
            return null;
        }
    }

    public String toJSON() {
        return CommonJAXBHelper.marshalToJSON(this, true);
    }
}
