/*
 * Wraps a Status and a list of IRPrescription results, and converts itself to and from JSON
 * through CommonJAXBHelper. The prescriptions list is never null: a null argument leaves the
 * immutable empty default in place.
 */
package com.ibm.smarts.ca.core.impl.contentrecommender;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ibm.smarts.common.Status;
import com.ibm.smarts.common.util.CommonJAXBHelper;
import com.ibm.smarts.core.exceptions.json.JsonDeserializeException;

import java.util.Collections;
import java.util.List;

public class PrescriptionResponse {

    private Status status;
    private List<IRPrescription> prescriptions = Collections.emptyList();

    @JsonCreator
    public PrescriptionResponse(@JsonProperty("status") Status status,
                                @JsonProperty("prescriptions") List<IRPrescription> prescriptions) {
        this.status = status;
        if (prescriptions != null) {
            this.prescriptions = prescriptions;
        }
    }

    /**
     * Builds a status-only response by delegating with null, so prescriptions stays the empty
     * list.
     */
    public PrescriptionResponse(Status status) {
        this(status, null);
    }

    public Status getStatus() {
        return status;
    }

    public List<IRPrescription> getPrescriptions() {
        return prescriptions;
    }


    public String toJSON() {
        return CommonJAXBHelper.marshalToJSON(this, true);
    }

    /**
     * Unlike the other fromJSON methods in this package, a parse failure here returns null without
     * logging anything.
     */
    public static PrescriptionResponse fromJSON(String json) {
        try {
            return CommonJAXBHelper.unmarshalFromJSON(PrescriptionResponse.class, json);
        } catch (JsonDeserializeException e) {
            return null;
        }
    }
}
