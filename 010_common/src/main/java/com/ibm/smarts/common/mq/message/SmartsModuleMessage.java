/*
 * Base message naming a module and dataset, with an optional resource URI and a mutable status;
 * subclasses add payloads, and Jackson builds instances through the four-argument constructor.
 */
package com.ibm.smarts.common.mq.message;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ibm.smarts.core.util.ToString;

import java.util.Map;

public class SmartsModuleMessage {

    private final String smartsModuleId;
    private final String datasetId;
    private SmartsModuleStatus status;
    private String resourceURI = null;

    /**
     * Used by subclasses and callers that give no status; status starts null until setStatus is
     * called.
     */
    public SmartsModuleMessage(String smartsModuleId, String datasetId, String resourceURI) {
        this.smartsModuleId = smartsModuleId;
        this.datasetId = datasetId;
        this.resourceURI = resourceURI;
    }

    @JsonCreator
    public SmartsModuleMessage(@JsonProperty("smartsModuleId") String smartsModuleId,
                               @JsonProperty("datasetId") String datasetId,
                               @JsonProperty("resourceURI") String resourceURI,
                               @JsonProperty("status") SmartsModuleStatus status) {
        this.smartsModuleId = smartsModuleId;
        this.datasetId = datasetId;
        this.resourceURI = resourceURI;
        this.status = status;
    }

    public String getSmartsModuleId() {
        return smartsModuleId;
    }

    public String getDatasetId() {
        return datasetId;
    }

    public SmartsModuleStatus getStatus() {
        return status;
    }

    public String getResourceURI() {
        return resourceURI;
    }

    public void setStatus(SmartsModuleStatus status) {
        this.status = status;
    }

    public void setResourceURI(String resourceURI) {
        this.resourceURI = resourceURI;
    }

    /**
     * True for null, empty, or maps whose every value is null; for example {a=null, b=null} gives
     * true while {a=null, b=1} gives false.
     */
    protected boolean isEmptyMap(Map<?, ?> m) {
        if ((m == null) || (m.isEmpty()) || (m.values().stream().allMatch(item -> (item == null)))) {
            return true;
        }
        return false;
    }

    /**
     * resourceURI is left out of this text, so two messages that differ only in URI print the
     * same.
     */
    @Override
    public String toString() {
        return ToString.with(this)
                .field("smartsModuleId", smartsModuleId)
                .field("datasetId", datasetId)
                .field("status", status)
                .get();
    }
}
