/*
 * Holds the JSON body of a related-columns request: where to find the source module (by id, inline
 * JSON, URI or a temporary module), the chosen column ids, and limit and paging options. Jackson
 * builds it through the annotated constructor, and fromJSON wraps that and returns null when
 * parsing fails. Getters replace missing optional flags and numbers with defaults. getVisColumns
 * turns each column id into its own VisColumn.
 */
package com.ibm.smarts.insights.rest;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ibm.smarts.common.util.CommonJAXBHelper;
import com.ibm.smarts.core.exceptions.json.JsonDeserializeException;
import com.ibm.smarts.visualization.recommender.schema.VisColumn;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RelatedColRequest {

    private static final Logger LOGGER = LoggerFactory.getLogger(RelatedColRequest.class);

    private String sourceModuleId;
    private String sourceModule;
    private String sourceModuleURI;
    private String tempModule;
    private String tempModuleId;
    private List<String> columns;
    private String sourceType;
    /**
     * Set from a primitive constructor parameter, so it is never null here; by default Jackson
     * passes 0 for a missing primitive property.
     */
    private Long timeout;
    private Boolean oneChartPerType;
    private Integer numResults;
    private String continuationToken;
    private Boolean shapedModule;

    /**
     * Missing String, List and Boolean properties arrive as null; timeout and numResults arrive as
     * 0 unless present.
     */
    @JsonCreator
    public RelatedColRequest(
                    @JsonProperty("sourceModuleId") String sourceModuleId,
                    @JsonProperty("sourceModule") String sourceModule,
                    @JsonProperty("sourceModuleURI") String sourceModuleURI,
                    @JsonProperty("tempModule") String tempModule,
                    @JsonProperty("tempModuleId") String tempModuleId,
                    @JsonProperty("columns") List<String> columns,
                    @JsonProperty("sourceType") String sourceType,
                    @JsonProperty("timeout") long timeout,
                    @JsonProperty("oneChartPerType") Boolean oneChartPerType,
                    @JsonProperty("numResults") int numResults,
                    @JsonProperty("continuationToken") String continuationToken,
                    @JsonProperty("shapedModule") Boolean shapedModule) {
        this.sourceModuleId = sourceModuleId;
        this.sourceModule = sourceModule;
        this.sourceModuleURI = sourceModuleURI;
        this.tempModule = tempModule;
        this.tempModuleId = tempModuleId;
        this.columns = columns;
        this.sourceType = sourceType;
        this.timeout = timeout;
        this.oneChartPerType = oneChartPerType;
        this.numResults = numResults;
        this.continuationToken = continuationToken;
        this.shapedModule = shapedModule;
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

    public String getTempModule() {
        return tempModule;
    }

    public String getTempModuleId() {
        return tempModuleId;
    }

    public List<String> getColumns() {
        return columns;
    }

    public String getSourceType() {
        return sourceType;
    }

    public long getTimeout() {
        return timeout == null ? 0 : timeout;
    }

    public boolean getOneChartPerType() {
        // A missing oneChartPerType means true, while a missing shapedModule means false in
        // isShapedModule.
        return oneChartPerType == null ? true : oneChartPerType;
    }

    public int getNumResults() {
        return numResults == null ? 0 : numResults;
    }

    public String getContinuationToken() {
        return continuationToken;
    }
    
    public List<VisColumn> getVisColumns() {
        // Each id becomes a VisColumn holding only that id, two nulls and an empty set, and a null
        // column list gives null rather than an empty list. Example: ["a","b"] gives two
        // VisColumns, with ids [a] and [b].
        return columns != null ? columns.stream().map(col -> {
                    List<String> ids = new ArrayList<>();
                    ids.add(col);
                    return new VisColumn(ids, null, null, Collections.emptySet());
                }).collect(Collectors.toList()) : null;
    }
    
    public boolean isShapedModule() {
        return shapedModule == null ? false : shapedModule;
    }
    
    /**
     * Only JsonDeserializeException is caught: it is logged and null is returned, so callers must
     * check for null.
     */
    public static RelatedColRequest fromJSON(String json) {
        try {
            return CommonJAXBHelper.unmarshalFromJSON(RelatedColRequest.class, json);
        } catch (JsonDeserializeException e) {
            LOGGER.error("Error parsing related columns request", e);
        }
        return null;
        
    }
}
