/*
 * Holds the parameters of a related-visualization request and converts them to and from JSON
 * through CommonJAXBHelper. Jackson fills it through the annotated constructor, and callers can
 * also start from the no-argument constructor and use setters. The optional settings timeout,
 * oneChartPerType, numResults and shapedModule are stored as wrapper types so they can stay null,
 * and their getters turn null into a default of 0, true, 0 and false. The full constructor also
 * falls back to the supported chart types when no included charts are given. fromJSON logs a parse
 * failure and returns null, so callers must check its result.
 */
package com.ibm.smarts.ca.core.impl.insights;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ibm.smarts.common.modifiers.BaseFilter;
import com.ibm.smarts.common.util.CommonJAXBHelper;
import com.ibm.smarts.core.exceptions.json.JsonDeserializeException;
import com.ibm.smarts.visualization.recommender.schema.VisColumn;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RelatedVisRequest {
    /**
     * Used only by fromJSON to record deserialization failures.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(RelatedVisRequest.class);

    private String sourceModuleId;
    private String sourceModule;
    private String sourceModuleURI;
    private List<VisColumn> columns;
    private String chartType;
    private String sourceType;
    /**
     * The constructors take a primitive long and int, so timeout and numResults are never null
     * after them; only the no-argument constructor leaves them null, which getTimeout and
     * getNumResults read as 0.
     */
    private Long timeout;
    /**
     * May be null even after the constructor, because the constructor parameter is a Boolean;
     * getOneChartPerType reads null as true.
     */
    private Boolean oneChartPerType;
    private Integer numResults;
    private String continuationToken;
    private String tempModule;
    private String tempModuleId;
    private List<String> supportedChartTypes;
    private Boolean shapedModule;
    private List<String> includedCharts;
    private List<String> excludedCharts;
    private List<BaseFilter> filters;    
    
    /**
     * Jackson uses this constructor because it is the one marked as creator; each parameter is
     * matched by its JSON property name.
     */
    @JsonCreator
    public RelatedVisRequest(
            @JsonProperty("sourceModuleId") String sourceModuleId, 
            @JsonProperty("sourceModule") String sourceModule,
            @JsonProperty("sourceModuleURI") String sourceModuleURI,
            @JsonProperty("tempModule") String tempModule,
            @JsonProperty("tempModuleId") String tempModuleId,
            @JsonProperty("columns") List<VisColumn> columns, 
            @JsonProperty("chartType") String chartType, 
            @JsonProperty("sourceType") String sourceType, 
            @JsonProperty("timeout") long timeout, 
            @JsonProperty("oneChartPerType") Boolean oneChartPerType, 
            @JsonProperty("numResults") int numResults,
            @JsonProperty("continuationToken") String continuationToken,
            @JsonProperty("supportedChartTypes") List<String> supportedChartTypes,
            @JsonProperty("shapedModule") Boolean shapedModule,
            @JsonProperty("includedCharts") List<String> includedCharts,
            @JsonProperty("excludedCharts") List<String> excludedCharts,
            @JsonProperty("filters") List<BaseFilter> filters) {
        this.sourceModuleId = sourceModuleId;
        this.sourceModule = sourceModule;
        this.sourceModuleURI = sourceModuleURI;
        this.tempModule = tempModule;
        this.tempModuleId = tempModuleId;
        this.columns = columns;
        this.chartType = chartType;
        this.sourceType = sourceType;
        this.timeout = timeout;
        this.oneChartPerType = oneChartPerType;
        this.numResults = numResults;
        this.continuationToken = continuationToken;
        this.supportedChartTypes = supportedChartTypes;
        this.shapedModule = shapedModule;
        // When includedCharts is null or empty, the supportedChartTypes list object itself is
        // stored, so both fields share one list. For example, includedCharts [] with
        // supportedChartTypes ["bar","line"] gives includedCharts ["bar","line"], and if
        // supportedChartTypes is also null, includedCharts stays null.
        if (includedCharts == null || includedCharts.isEmpty()) {
            includedCharts = supportedChartTypes;
        }
        this.includedCharts = includedCharts;
        this.excludedCharts = excludedCharts;
        this.filters = filters;
    }
 
    /**
     * It has property annotations but no creator annotation, so Jackson does not use it. It
     * delegates with an empty string as tempModuleId, so getTempModuleId returns "" rather than
     * null for objects built here.
     */
    public RelatedVisRequest(
            @JsonProperty("sourceModuleId") String sourceModuleId, 
            @JsonProperty("sourceModule") String sourceModule,
            @JsonProperty("sourceModuleURI") String sourceModuleURI,
            @JsonProperty("tempModule") String tempModule,
            @JsonProperty("columns") List<VisColumn> columns, 
            @JsonProperty("chartType") String chartType, 
            @JsonProperty("sourceType") String sourceType, 
            @JsonProperty("timeout") long timeout, 
            @JsonProperty("oneChartPerType") Boolean oneChartPerType, 
            @JsonProperty("numResults") int numResults,
            @JsonProperty("continuationToken") String continuationToken,
            @JsonProperty("supportedChartTypes") List<String> supportedChartTypes,
            @JsonProperty("shapedModule") Boolean shapedModule,
            @JsonProperty("includedCharts") List<String> includedCharts,
            @JsonProperty("excludedCharts") List<String> excludedCharts,
            @JsonProperty("filters") List<BaseFilter> filters) {
        this(sourceModuleId, sourceModule, sourceModuleURI, tempModule, "", columns, chartType, sourceType, timeout, oneChartPerType, numResults,
                continuationToken, supportedChartTypes, shapedModule, includedCharts, excludedCharts, filters);
    }
 
    /**
     * Leaves every field null. The includedCharts fallback is not applied, and the getters with
     * defaults cover the wrapper fields.
     */
    public RelatedVisRequest() {}

    /**
     * @return the sourceModuleId
     */
    public String getSourceModuleId() {
        return sourceModuleId;
    }

    /**
     * @param sourceModuleId the sourceModuleId to set
     */
    public void setSourceModuleId(String sourceModuleId) {
        this.sourceModuleId = sourceModuleId;
    }

    /**
     * @return the sourceModule
     */
    public String getSourceModule() {
        return sourceModule;
    }

    /**
     * @param sourceModule the sourceModule to set
     */
    public void setSourceModule(String sourceModule) {
        this.sourceModule = sourceModule;
    }

    /**
     * @return the sourceModuleURI
     */
    public String getSourceModuleURI() {
        return sourceModuleURI;
    }

    /**
     * @param sourceModuleURI the sourceModuleURI to set
     */
    public void setSourceModuleURI(String sourceModuleURI) {
        this.sourceModuleURI = sourceModuleURI;
    }

    /**
     * @param tempModule the tempModule to set
     */
    public void setTempModule(String tempModule) {
        this.tempModule = tempModule;
    }

    /**
     * @return the tempModule
     */
    public String getTempModule() {
        return tempModule;
    }

    /**
     * @return the tempModuleId
     */
    public String getTempModuleId() {
        // There is no setter, so only the constructors set this value: null after the no-argument
        // constructor and "" after the shorter constructor.
        return tempModuleId;
    }
    
    /**
     * @return the columns
     */
    public List<VisColumn> getColumns() {
        return columns;
    }

    /**
     * @param columns the columns to set
     */
    public void setColumns(List<VisColumn> columns) {
        this.columns = columns;
    }

    /**
     * @return the chartType
     */
    public String getChartType() {
        return chartType;
    }

    /**
     * @param chartType the chartType to set
     */
    public void setChartType(String chartType) {
        this.chartType = chartType;
    }
    
    /**
     * @return the sourceType
     */
    public String getSourceType() {
        return sourceType;
    }

    /**
     * @param sourceType the sourceType to set
     */
    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    /**
     * @return the timeout
     */
    public long getTimeout() {
        // A null timeout, which happens only after the no-argument constructor, is returned as 0.
        return timeout == null ? 0 : timeout.longValue();
    }

    /**
     * @param timeout the timeout to set
     */
    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    /**
     * @return the oneChartPerType
     */
    public boolean getOneChartPerType() {
        // A null oneChartPerType is reported as true, so the default is one chart per type.
        return oneChartPerType == null ? true : oneChartPerType.booleanValue();
    }

    /**
     * @param oneChartPerType the oneChartPerType to set
     */
    public void setOneChartPerType(boolean oneChartPerType) {
        this.oneChartPerType = oneChartPerType;
    }    

    
    /**
     * @return the numResults
     */
    public int getNumResults() {
        // A null numResults is returned as 0.
        return numResults == null ? 0 : numResults.intValue();
    }

    /**
     * @param numResults the numResults to set
     */
    public void setNumResults(int numResults) {
        this.numResults = numResults;
    }

    /**
     * @return the continuationToken
     */
    public String getContinuationToken() {
        return continuationToken;
    }

    /**
     * @param continuationToken the continuationToken to set
     */
    public void setContinuationToken(String continuationToken) {
        this.continuationToken = continuationToken;
    }
    
    /**
     * @return the supportedChartTypes
     */
    public List<String> getSupportedChartTypes() {
        return supportedChartTypes;
    }

    /**
     * @param supportedChartTypes the supportedChartTypes to set
     */
    public void setSupportedChartTypes(List<String> supportedChartTypes) {
        this.supportedChartTypes = supportedChartTypes;
    }

    /**
     * @return the shapedModule
     */
    public boolean isShapedModule() {
        // A null shapedModule is reported as false.
        return shapedModule == null ? false : shapedModule.booleanValue();
    }

    /**
     * @param shapedModule the shapedModule to set
     */
    public void setShapedModule(boolean shapedModule) {
        this.shapedModule = shapedModule;
    }

    /**
     * @return the includedCharts
     */
    public List<String> getIncludedCharts() {
        return includedCharts;
    }

    /**
     * @param includedCharts the includedCharts to set
     */
    public void setIncludedCharts(List<String> includedCharts) {
        // Unlike the constructor, this stores the value as given and does not fall back to
        // supportedChartTypes when it is null or empty.
        this.includedCharts = includedCharts;
    }

    /**
     * @return the excludedCharts
     */
    public List<String> getExcludedCharts() {
        return excludedCharts;
    }

    /**
     * @param excludedCharts the excludedCharts to set
     */
    public void setExcludedCharts(List<String> excludedCharts) {
        this.excludedCharts = excludedCharts;
    }

    /**
     * @return the filters
     */
    public List<BaseFilter> getFilters() {
        return filters;
    }

    /**
     * @param filters the filters to set
     */
    public void setFilters(List<BaseFilter> filters) {
        this.filters = filters;
    }

    /**
     * Returns null instead of throwing when CommonJAXBHelper reports a JsonDeserializeException,
     * after logging the cause.
     */
    public static RelatedVisRequest fromJSON(String json) {
        try {
            return CommonJAXBHelper.unmarshalFromJSON(RelatedVisRequest.class, json);
        } catch (JsonDeserializeException jde) {
            LOGGER.error("Error parsing related visualizations request", jde);
            return null;
        }
    }

    /**
     * Counterpart of fromJSON, serializing this object through the same helper.
     */
    public String toJSON() {
        return CommonJAXBHelper.marshalToJSON(this, true);
    }
}
