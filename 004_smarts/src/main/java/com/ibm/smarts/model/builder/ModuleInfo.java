/*
 * Pairs a module's URI with the deserialized Module and a flag telling whether it has overwrites,
 * all bound from JSON.
 */
package com.ibm.smarts.model.builder;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ibm.bi.platform.moser.common.generated.metadata.Module;

public class ModuleInfo {
    private String moduleUri;
    private Module module;
    private boolean hasOverwrites;

    /**
     * hasOverwrites is a primitive boolean, so unlike the two references it can never be null.
     */
    @JsonCreator
    public ModuleInfo(@JsonProperty("moduleUri") String moduleUri,
                      @JsonProperty("module") Module module,
                      @JsonProperty("hasOverwrites") boolean hasOverwrites) {
        this.moduleUri = moduleUri;
        this.module = module;
        this.hasOverwrites = hasOverwrites;
    }

    public String getModuleUri() {
        return moduleUri;
    }

    public Module getModule() {
        return module;
    }

    public boolean hasOverwrites() {
        return hasOverwrites;
    }
}
