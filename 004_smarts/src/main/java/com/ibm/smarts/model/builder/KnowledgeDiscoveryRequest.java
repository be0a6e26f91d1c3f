/*
 * Request body for knowledge discovery, bound from JSON. It bundles the resource URI, the source
 * module info, the SMARTS module info, the sampling settings, the analysis scope and the
 * module-building options. No setters exist, so each reference stays as constructed.
 */
package com.ibm.smarts.model.builder;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ibm.smarts.schema.AnalysisScope;

public class KnowledgeDiscoveryRequest {
    private SmartsModuleInfo smartsModuleInfo;
    private ModuleInfo moduleInfo;
    private SamplingInfo sampleInfo;
    private AnalysisScope analysisScope;
    private SmartsModuleOptions smartsModuleOptions;
    private String resourceUri;

    /**
     * The parameter order starts with resourceUri and differs from the field order. JSON binding
     * goes by property name, so order does not matter there, but Java callers must pass the
     * arguments in exactly this sequence.
     */
    @JsonCreator
    public KnowledgeDiscoveryRequest(@JsonProperty("resourceUri") String resourceUri,
                                     @JsonProperty("moduleInfo") ModuleInfo moduleInfo,
                                     @JsonProperty("smartsModuleInfo") SmartsModuleInfo smartsModuleInfo,
                                     @JsonProperty("sampleInfo") SamplingInfo sampleInfo,
                                     @JsonProperty("analysisScope") AnalysisScope analysisScope,
                                     @JsonProperty("smartsModuleOptions") SmartsModuleOptions smartsModuleOptions) {
        this.moduleInfo = moduleInfo;
        this.smartsModuleInfo = smartsModuleInfo;
        this.sampleInfo = sampleInfo;
        this.analysisScope = analysisScope;
        this.smartsModuleOptions = smartsModuleOptions;
        this.resourceUri = resourceUri;
    }

    public SmartsModuleInfo getSmartsModuleInfo() {
        return smartsModuleInfo;
    }

    public ModuleInfo getModuleInfo() {
        return moduleInfo;
    }

    public SamplingInfo getSampleInfo() {
        return sampleInfo;
    }

    public AnalysisScope getAnalysisScope() {
        return analysisScope;
    }

    public SmartsModuleOptions getSmartsModuleOptions() {
        return smartsModuleOptions;
    }

    public String getResourceUri() {
        return resourceUri;
    }
}
