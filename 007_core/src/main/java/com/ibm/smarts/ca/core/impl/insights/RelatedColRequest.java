/*
 * Request body for the related-columns call, which CaInsightsClient.relatedColumnsAsync sends as
 * the output of toJSON; fromJSON reads it back from text. timeout, oneChartPerType and numResults
 * are held boxed, so they stay null until set, and their getters turn null into the defaults 0,
 * true and 0.
 */
package com.ibm.smarts.ca.core.impl.insights;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ibm.smarts.common.util.CommonJAXBHelper;
import com.ibm.smarts.core.exceptions.json.JsonDeserializeException;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RelatedColRequest {

    private static final Logger LOGGER = LoggerFactory.getLogger(RelatedColRequest.class);

    private String sourceModuleId;
    private String sourceModule;
    private String sourceModuleURI;
    private String augmentedModuleId;
    private String augmentedModule;
    private String augmentedModuleURI;
    private List<String> columns;
    private String sourceType;
    private Long timeout;
    private Boolean oneChartPerType;
    private Integer numResults;
    private String continuationToken;

    /**
     * Jackson creator. timeout and numResults arrive as primitives and are boxed on assignment, so
     * after this constructor neither is null; oneChartPerType can still be null.
     */
    @JsonCreator
    public RelatedColRequest(@JsonProperty("sourceModuleId") String sourceModuleId,
    @JsonProperty("sourceModule") String sourceModule,
    @JsonProperty("sourceModuleURI") String sourceModuleURI,
    @JsonProperty("columns") List<String> columns,
    @JsonProperty("sourceType") String sourceType,
    @JsonProperty("timeout") long timeout,
    @JsonProperty("oneChartPerType") Boolean oneChartPerType,
    @JsonProperty("numResults") int numResults,
    @JsonProperty("continuationToken") String continuationToken) {
        this.sourceModuleId = sourceModuleId;
        this.sourceModule = sourceModule;
        this.sourceModuleURI = sourceModuleURI;
        this.columns = columns;
        this.sourceType = sourceType;
        this.timeout = timeout;
        this.oneChartPerType = oneChartPerType;
        this.numResults = numResults;
        this.continuationToken = continuationToken;
    }

    /**
     * No-argument constructor for setter-based use. Every field starts null, so the getter
     * defaults apply until each value is set.
     */
    public RelatedColRequest() {
        
    }

    public String getSourceModuleId() {
        return sourceModuleId;
    }

    public void setSourceModuleId(String sourceModuleId) {
        this.sourceModuleId = sourceModuleId;
    }

    public String getSourceModule() {
        return sourceModule;
    }

    public void setSourceModule(String sourceModule) {
        this.sourceModule = sourceModule;
    }

    public String getSourceModuleURI() {
        return sourceModuleURI;
    }

    public void setSourceModuleURI(String sourceModuleURI) {
        this.sourceModuleURI = sourceModuleURI;
    }

    public List<String> getColumns() {
        return columns;
    }

    public void setColumns(List<String> columns) {
        this.columns = columns;
    }

    public String getSourceType() {
        return sourceType;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    /**
     * An unset timeout reads as 0 rather than null.
     */
    public long getTimeout() {
        return timeout == null ? 0 : timeout;
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    /**
     * oneChartPerType reads as true when it was never set.
     */
    public boolean getOneChartPerType() {
        return oneChartPerType == null ? true : oneChartPerType;
    }

    public void setOneChartPerType(boolean oneChartPerType) {
        this.oneChartPerType = oneChartPerType;
    }

    /**
     * An unset numResults reads as 0.
     */
    public int getNumResults() {
        return numResults == null ? 0 : numResults;
    }

    public void setNumResults(int numResults) {
        this.numResults = numResults;
    }

    public String getContinuationToken() {
        return continuationToken;
    }

    public void setContinuationToken(String continuationToken) {
        this.continuationToken = continuationToken;
    }

    /**
     * Logs the error and returns null instead of throwing when the text cannot be parsed, so
     * callers must check for null. Only JsonDeserializeException is caught here.
     */
    public static RelatedColRequest fromJSON(String str) {
        try {
            return CommonJAXBHelper.unmarshalFromJSON(RelatedColRequest.class, str);
        } catch (JsonDeserializeException e) {
            LOGGER.error("Error parsing related columns request", e);
            return null;
        }
    }

    /**
     * Produces the JSON text that CaInsightsClient.relatedColumnsAsync posts as the request body.
     */
    public String toJSON() {
        return CommonJAXBHelper.marshalToJSON(this, true);
    }
}
