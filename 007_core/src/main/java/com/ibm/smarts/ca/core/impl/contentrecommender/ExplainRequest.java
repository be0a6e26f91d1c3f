/*
 * Describes an explanation request for one target column of a module, given by id, URI or module
 * text, with a qualifier, filters and an optional temporary module. The client serialises it with
 * toJSON and posts it to the explain endpoint; fromJSON reads one back, and logs and returns null
 * when parsing fails. All fields except tempModule are fixed at construction.
 */
package com.ibm.smarts.ca.core.impl.contentrecommender;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ibm.smarts.common.modifiers.BaseFilter;
import com.ibm.smarts.common.util.CommonJAXBHelper;
import com.ibm.smarts.core.exceptions.json.JsonDeserializeException;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExplainRequest {

    private static final Logger LOGGER =  LoggerFactory.getLogger( ExplainRequest.class);

    private final String sourceModuleId;
    private final String sourceModule;
    private final String sourceModuleURI;
    private final String sourceType;
    private final String targetColumnId;
    private final QualifierType qualifier;
    /**
     * Set from the constructor argument, which replaces the initial empty list, so it is null when
     * no filters are given.
     */
    private List<BaseFilter> filters = new ArrayList<>();
    /**
     * The one field that can change after construction, through setTempModule.
     */
    private String tempModule;


    @JsonCreator
    public ExplainRequest(@JsonProperty("sourceModuleId") String sourceModuleId,
                          @JsonProperty("sourceModule") String sourceModule,
                          @JsonProperty("sourceModuleURI") String sourceModuleURI,
                          @JsonProperty("sourceType") String sourceType,
                          @JsonProperty("targetColumnId") String targetColumnId,
                          @JsonProperty("qualifier") QualifierType qualifier,
                          @JsonProperty("filters") List<BaseFilter> filters,
                          @JsonProperty("tempModule") String tempModule) {
        this.sourceModuleId = sourceModuleId;
        this.sourceModule = sourceModule;
        this.sourceModuleURI = sourceModuleURI;
        this.sourceType = sourceType;
        this.targetColumnId = targetColumnId;
        this.qualifier = qualifier;
        this.filters = filters;
        // Goes through the same setter that callers use to replace the temporary module later.
        this.setTempModule(tempModule);
    }

    public String getTargetColumnId() {
        return targetColumnId;
    }

    public QualifierType getQualifier() {
        return qualifier;
    }

    public List<BaseFilter> getFilters() {
        return filters;
    }

    public static Logger getLogger() {
        return LOGGER;
    }

    public String getSourceModuleId() {
        return sourceModuleId;
    }

    public String getSourceModule() {
        return sourceModule;
    }

    public String getSourceModuleURI() {
        return sourceModuleURI;
    }

    public String getSourceType() {
        return sourceType;
    }

    public String toJSON() {
        return CommonJAXBHelper.marshalToJSON(this, true);
    }

    public static ExplainRequest fromJSON(String json) {
        try {
            return CommonJAXBHelper.unmarshalFromJSON(ExplainRequest.class, json);
        } catch(JsonDeserializeException e) {
            // The parse error is logged and swallowed, so callers see only null.
            LOGGER.error("Error parsing ExplainByComparison request", e);
            return null;
        }
    }

    public String getTempModule() {
        return tempModule;
    }

    public void setTempModule(String tempModule) {
        this.tempModule = tempModule;
    }
}
