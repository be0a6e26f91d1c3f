/*
 * Collects dashboard-generation options through chained calls and copies them into a new
 * GenerateDashboardRequest when build is called. The constructor stores the module string in one
 * of three source fields, chosen by ModuleAccess, and the sourceModule* methods can overwrite or
 * add to that later. build passes the four source fields to the request constructor and the rest
 * through setters. Lists are handed over by reference, so each built request shares list objects
 * with the builder.
 */
package com.ibm.smarts.ca.core.impl.dashboardgenerator;

import com.ibm.smarts.common.modifiers.BaseFilter;
import com.ibm.smarts.common.util.CommonJAXBHelper;
import com.ibm.smarts.visualization.recommender.schema.VisColumn;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GenerateDashboardRequestBuilder {

    private static final Logger LOGGER = LoggerFactory.getLogger(GenerateDashboardRequestBuilder.class);
    private String sourceModuleId;
    private String sourceModule;
    private String sourceModuleURI;
    private String tempModule;
    private String sourceType;
    private boolean includePredictiveCharts;
    /**
     * These defaults mirror GenerateDashboardRequest's, so options the caller never sets reach the
     * request as the same empty lists.
     */
    private List<String> includedColumns = Collections.emptyList();
    private List<String> excludedColumns = Collections.emptyList();
    private List<Artifact> includedArtifacts = Collections.emptyList();
    private List<Artifact> excludedArtifacts = Collections.emptyList();
    private int maxCharts;
    private boolean shapedModule;
    private boolean guidedDashboard;
    private String primaryTopicColumnId;
    private List<BaseFilter> primaryTopicFilter = Collections.emptyList();
    private List<VisColumn> secondaryTopicColumns = Collections.emptyList();
    private List<BaseFilter> secondaryTopicFilters = Collections.emptyList();

    /**
     * Chooses which request field receives the module string passed to the constructor.
     */
    public enum ModuleAccess {
        MODULE_ID, MODULE_URI, MODULE_JSON
    }

    /**
     * Sets exactly one field. For example, (MODULE_URI, "x") sets sourceModuleURI to "x" and
     * leaves sourceModuleId and sourceModule null, while a null moduleAccess makes the switch
     * throw NullPointerException.
     */
    public GenerateDashboardRequestBuilder(ModuleAccess moduleAccess, String module) {
        switch (moduleAccess) {
            case MODULE_ID:
                sourceModuleId = module;
                break;
            case MODULE_URI:
                sourceModuleURI = module;
                break;
            case MODULE_JSON:
                sourceModule = module;
                break;
        }
    }

    /**
     * Can be called more than once, and each call creates a new request whose list fields point at
     * the builder's current lists.
     */
    public GenerateDashboardRequest build() {
        GenerateDashboardRequest generateDashboardRequest =
                new GenerateDashboardRequest(sourceModuleId, sourceModule, sourceModuleURI, sourceType);

        generateDashboardRequest.setIncludePredictiveCharts(includePredictiveCharts);
        generateDashboardRequest.setIncludedColumns(includedColumns);
        generateDashboardRequest.setExcludedColumns(excludedColumns);
        generateDashboardRequest.setIncludedArtifacts(includedArtifacts);
        generateDashboardRequest.setExcludedArtifacts(excludedArtifacts);
        generateDashboardRequest.setMaxCharts(maxCharts);
        generateDashboardRequest.setPrimaryTopicColumnId(primaryTopicColumnId);
        generateDashboardRequest.setPrimaryTopicFilter(primaryTopicFilter);
        generateDashboardRequest.setSecondaryTopicColumns(secondaryTopicColumns);
        generateDashboardRequest.setSecondaryTopicFilters(secondaryTopicFilters);
        // The primitive is autoboxed into setShapedModule(Boolean), so the request's null branch
        // is never taken from here.
        generateDashboardRequest.setShapedModule(shapedModule);
        generateDashboardRequest.setTempModule(tempModule);
        generateDashboardRequest.setGuidedDashboard(guidedDashboard);
        return generateDashboardRequest;
    }

    /**
     * Replaces any earlier included artifacts with a single CHART artifact wrapping the given
     * list. For example, ["a","b"] becomes one Artifact(CHART, ["a","b"]), and a second call keeps
     * only the last list.
     */
    public GenerateDashboardRequestBuilder includedCharts(List<String> includedCharts){
        List<Artifact> artifacts = new ArrayList<>();
        artifacts.add(new Artifact(ContentType.CHART, includedCharts));
        this.includedArtifacts = artifacts;
        return this;
    }

    /**
     * Works like includedCharts but for exclusions, so each call discards the previous excluded
     * artifacts.
     */
    public GenerateDashboardRequestBuilder excludedCharts(List<String> excludedCharts){
        List<Artifact> artifacts = new ArrayList<>();
        artifacts.add(new Artifact(ContentType.CHART, excludedCharts));
        this.excludedArtifacts = artifacts;
        return this;
    }

    public GenerateDashboardRequestBuilder primaryTopicColumnId(String primarySourceColumnId) {
        this.primaryTopicColumnId = primarySourceColumnId;
        return this;
    }

    public GenerateDashboardRequestBuilder primaryTopicFilter(List<BaseFilter> primaryTopicFilter) {
        this.primaryTopicFilter = primaryTopicFilter;
        return this;
    }

    /**
     * Sets the secondary topic columns and filters together, replacing both earlier values.
     */
    public GenerateDashboardRequestBuilder secondaryTopics(List<VisColumn> columns,
                                                           List<BaseFilter> filters){
        this.secondaryTopicColumns = columns;
        this.secondaryTopicFilters = filters;
        return this;
    }

    /**
     * This and the next two setters can overwrite the value the constructor chose, or fill a
     * second source field as well.
     */
    public GenerateDashboardRequestBuilder sourceModuleId(String sourceModuleId) {
        this.sourceModuleId = sourceModuleId;
        return this;
    }

    public GenerateDashboardRequestBuilder sourceModule(String sourceModule) {
        this.sourceModule = sourceModule;
        return this;
    }

    public GenerateDashboardRequestBuilder sourceModuleURI(String sourceModuleURI) {
        this.sourceModuleURI = sourceModuleURI;
        return this;
    }

    public GenerateDashboardRequestBuilder sourceType(String sourceType) {
        this.sourceType = sourceType;
        return this;
    }

    /**
     * Takes a Boolean and unboxes it into a primitive field, so a null argument throws
     * NullPointerException.
     */
    public GenerateDashboardRequestBuilder includePredictiveCharts(Boolean includePredictiveCharts) {
        this.includePredictiveCharts = includePredictiveCharts;
        return this;
    }

    public GenerateDashboardRequestBuilder includedColumns(List<String> includedColumns) {
        this.includedColumns = includedColumns;
        return this;
    }

    public GenerateDashboardRequestBuilder excludedColumns(List<String> excludedColumns) {
        this.excludedColumns = excludedColumns;
        return this;
    }

    public GenerateDashboardRequestBuilder maxCharts(int maxCharts) {
        this.maxCharts = maxCharts;
        return this;
    }

    public GenerateDashboardRequestBuilder tempModule(String tempModule) {
        this.tempModule = tempModule;
        return this;
    }

    public GenerateDashboardRequestBuilder shapedModule(boolean isShapedModule) {
        this.shapedModule = isShapedModule;
        return this;
    }

    public GenerateDashboardRequestBuilder guidedDashboard(boolean guidedDashboard) {
        this.guidedDashboard = guidedDashboard;
        return this;
    }

    /**
     * Serializes the builder itself, not a built GenerateDashboardRequest.
     */
    public String toJSON() {
        return CommonJAXBHelper.marshalToJSON(this, true);
    }

    @Override
    public String toString() {
        // Lists only the source fields, the predictive flag and the column and artifact lists.
        // maxCharts, the topic fields and the module flags are not included.
        return "GenerateDashboardRequest{" + "sourceModuleId='" + sourceModuleId + '\'' + ", sourceModule='" +
                sourceModule + '\'' + ", sourceModuleURI='" + sourceModuleURI + '\'' + ", sourceType='" + sourceType +
                '\'' + ", includePredictiveCharts=" + includePredictiveCharts + ", includedColumns=" +
                includedColumns + ", excludedColumns=" + excludedColumns + ", includedArtifacts=" + includedArtifacts +
                ", excludedArtifacts=" + excludedArtifacts + '}';
    }


}
