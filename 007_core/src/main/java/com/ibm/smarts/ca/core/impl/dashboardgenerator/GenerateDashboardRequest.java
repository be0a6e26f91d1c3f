/*
 * Holds the mutable request body for dashboard generation. The constructor, also used as the
 * Jackson creator, sets only the four source fields; every other option is set through setters,
 * usually by GenerateDashboardRequestBuilder.build. toJSON produces the string that
 * CaDashboardGeneratorClient posts. fromJSON parses a request back, logging and returning null
 * when parsing fails.
 */
package com.ibm.smarts.ca.core.impl.dashboardgenerator;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ibm.smarts.common.modifiers.BaseFilter;
import com.ibm.smarts.common.util.CommonJAXBHelper;
import com.ibm.smarts.core.exceptions.json.JsonDeserializeException;
import com.ibm.smarts.visualization.recommender.schema.VisColumn;

import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Tells Jackson to write every property, including null ones, so unset fields such as tempModule
 * still appear as keys.
 */
@JsonInclude(JsonInclude.Include.ALWAYS)
public class GenerateDashboardRequest {

    private static final Logger LOGGER = LoggerFactory.getLogger(GenerateDashboardRequest.class);
    /**
     * sourceModuleId, sourceModule and sourceModuleURI are alternative ways to name the source
     * module. SmartsStatus.MISSING_REQUIRED_PARAMETERS describes the case where none of them is
     * given.
     */
    private String sourceModuleId;
    private String sourceModule;
    private String sourceModuleURI;
    private String tempModule;
    private String sourceType;
    private boolean includePredictiveCharts;
    /**
     * List fields start as the shared immutable empty list, so options that are never set
     * serialize as empty arrays. Setters replace them with the caller's list as is, including
     * null.
     */
    private List<String> includedColumns = Collections.emptyList();
    private List<String> excludedColumns = Collections.emptyList();
    private List<Artifact> includedArtifacts = Collections.emptyList();
    private List<Artifact> excludedArtifacts = Collections.emptyList();
    /**
     * Stays 0 unless setMaxCharts is called.
     */
    private int maxCharts;
    private boolean shapedModule;
    private boolean guidedDashboard;
    private String primaryTopicColumnId;
    private List<BaseFilter> primaryTopicFilter = Collections.emptyList();
    private List<VisColumn> secondaryTopicColumns = Collections.emptyList();
    private List<BaseFilter> secondaryTopicFilters = Collections.emptyList();

    /**
     * Only these four values come through the constructor, and every other field keeps its default
     * until a setter runs.
     */
    @JsonCreator
    public GenerateDashboardRequest(@JsonProperty("sourceModuleId") String sourceModuleIdIn,
                                    @JsonProperty("sourceModule") String sourceModuleIn,
                                    @JsonProperty("sourceModuleURI") String sourceModuleURIIn,
                                    @JsonProperty("sourceType") String sourceTypeIn) {
        sourceModuleId = sourceModuleIdIn;
        sourceModule = sourceModuleIn;
        sourceModuleURI = sourceModuleURIIn;
        sourceType = sourceTypeIn;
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

    public boolean isIncludePredictiveCharts() {
        return includePredictiveCharts;
    }

    public List<String> getIncludedColumns() {
        return includedColumns;
    }

    public List<String> getExcludedColumns() {
        return excludedColumns;
    }

    public List<Artifact> getIncludedArtifacts() {
        return includedArtifacts;
    }

    public List<Artifact> getExcludedArtifacts() {
        return excludedArtifacts;
    }

    public int getMaxCharts() {
        return maxCharts;
    }

    public void setMaxCharts(int max) {
        maxCharts = max;
    }

    public void setIncludePredictiveCharts(boolean include) {
        includePredictiveCharts = include;
    }

    public void setIncludedColumns(List<String> columns) {
        includedColumns = columns;
    }

    public void setExcludedColumns(List<String> excludeIDs) {
        excludedColumns = excludeIDs;
    }

    public void setIncludedArtifacts(List<Artifact> includeIds) {
        includedArtifacts = includeIds;
    }

    public void setExcludedArtifacts(List<Artifact> artifacts) {
        excludedArtifacts = artifacts;
    }

    public String getPrimaryTopicColumnId() {
        return primaryTopicColumnId;
    }

    public boolean getGuidedDashboard() {
        return guidedDashboard;
    }

    public void setPrimaryTopicColumnId(String id) {
        primaryTopicColumnId = id;
    }

    public List<BaseFilter> getPrimaryTopicFilter() {
        return primaryTopicFilter;
    }

    public void setPrimaryTopicFilter(List<BaseFilter> filters) {
        primaryTopicFilter = filters;
    }

    public List<VisColumn> getSecondaryTopicColumns() {
        return secondaryTopicColumns;
    }

    public void setSecondaryTopicColumns(List<VisColumn> columns) {
        secondaryTopicColumns = columns;
    }

    public List<BaseFilter> getSecondaryTopicFilters() {
        return secondaryTopicFilters;
    }

    public void setSecondaryTopicFilters(List<BaseFilter> filters) {
        secondaryTopicFilters = filters;
    }

    public String getTempModule() {
        return tempModule;
    }

    public boolean getShapedModule() {
        return shapedModule;
    }

    public void setTempModule(String tm) {
        tempModule = tm;

    }

    public void setGuidedDashboard(boolean gd) {
        guidedDashboard = gd;

    }

    /**
     * Takes a Boolean so that null maps to false instead of failing on unboxing. The builder
     * passes a primitive boolean, which is autoboxed and never null.
     */
    public void setShapedModule(Boolean sm) {
        if (sm != null) {
            shapedModule = sm.booleanValue();
        } else {
            shapedModule = false;
        }
    }

    /**
     * Uses marshalAllToJSON, unlike the marshalToJSON calls in the other classes here, and the
     * client posts its result as the request body.
     */
    public String toJSON() {
        return CommonJAXBHelper.marshalAllToJSON(this, true);
    }

    /**
     * Returns null after logging when str cannot be parsed, so callers must check for null.
     */
    public static GenerateDashboardRequest fromJSON(String str) {
        try {
            return CommonJAXBHelper.unmarshalFromJSON(GenerateDashboardRequest.class, str);
        } catch (JsonDeserializeException e) {
            LOGGER.error("Error parsing dashboard generator request", e);
            return null;
        }
    }

}
