/*
 * Pairs a SMARTS module's URI with the module itself, both bound from JSON;
 * KnowledgeDiscoveryRequest carries one of these.
 */
package com.ibm.smarts.model.builder;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ibm.smarts.schema.SmartsModule;

public class SmartsModuleInfo {
    private String smartsModuleUri;
    private SmartsModule smartsModule;

    /**
     * Either property may be missing from the JSON, in which case that reference is left null.
     */
    @JsonCreator
    public SmartsModuleInfo(@JsonProperty("smartsModuleUri") String smartsModuleUri,
                            @JsonProperty("smartsModule") SmartsModule smartsModule) {
        this.smartsModuleUri = smartsModuleUri;
        this.smartsModule = smartsModule;
    }

    public String getSmartsModuleUri() {
        return smartsModuleUri;
    }

    public SmartsModule getSmartsModule() {
        return smartsModule;
    }
}
