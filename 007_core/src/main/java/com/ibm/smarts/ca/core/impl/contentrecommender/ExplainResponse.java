/*
 * Holds the status and IR explanations from an explain reply, read by Jackson and written back by
 * toJSON. irExplanations is never null, since a missing list keeps the empty default, and the
 * one-argument constructor builds a status-only reply with no explanations. Equality compares
 * explanations in full but statuses only by their code.
 */
package com.ibm.smarts.ca.core.impl.contentrecommender;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ibm.smarts.common.Status;
import com.ibm.smarts.common.util.CommonJAXBHelper;
import com.ibm.smarts.core.exceptions.json.JsonDeserializeException;

import java.util.Collections;
import java.util.List;

/**
 * Response of requesting explanation.
 */
public class ExplainResponse {

    private Status status;
    private List<IRExplanation> irExplanations = Collections.emptyList();

    @JsonCreator
    public ExplainResponse(@JsonProperty("status") Status status,
                           @JsonProperty("irExplanations") List<IRExplanation>explanations) {
        this.status = status;
        if (explanations != null)
            irExplanations = explanations;
    }

    /**
     * Delegates with a null list, which leaves the empty default in place.
     */
    public ExplainResponse(Status status) {
        this(status, null);
    }

    public Status getStatus() {
        return status;
    }

    public List<IRExplanation> getIrExplanations() {
        return irExplanations;
    }

    public String toJSON() {
        return CommonJAXBHelper.marshalToJSON(this, true);
    }

    public static ExplainResponse fromJSON(String json) {
        try {
            return CommonJAXBHelper.unmarshalFromJSON(ExplainResponse.class, json);
        } catch(JsonDeserializeException e) {
            return null;
        }
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Standard 31-based combination; for example, with an empty explanations list (hash 1) and
        // a null status, result goes 1, then 31*1+1 = 32, then 31*32+0 = 992.
        result = prime * result + ((irExplanations == null) ? 0 : irExplanations.hashCode());
        result = prime * result + ((status == null) ? 0 : status.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if(this == obj) return true;
        if(obj == null) return false;
        if(getClass() != obj.getClass()) return false;
        ExplainResponse other = (ExplainResponse) obj;
        if(irExplanations == null) {
            if(other.irExplanations != null) return false;
        }
        else if(!irExplanations.equals(other.irExplanations)) return false;
        if(status == null) {
            if(other.status != null) return false;
        }
        else if(status.getCode() != other.status.getCode()) return false;
        return true;
    }
}
