/*
 * Wraps the result of a prescription request: a Status built from a SmartsStatus for the content
 * recommender service, plus the list of prescriptions, which toJSON serializes.
 */
package com.ibm.smarts.content.recommender.rest;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ibm.smarts.common.Service;
import com.ibm.smarts.common.Status;
import com.ibm.smarts.common.util.CommonJAXBHelper;
import com.ibm.smarts.content.recommender.api.content.IRPrescription;
import com.ibm.smarts.content.recommender.internal.SmartsStatus;

import java.util.Collections;
import java.util.List;

public class PrescriptionResponse {
	private Status status;
	private List<IRPrescription> prescriptions = Collections.emptyList();

   @JsonCreator
	public PrescriptionResponse(@JsonProperty("status") SmartsStatus status, @JsonProperty("irs") List<IRPrescription> prescriptions) {
		this.status = new Status(status.getValue(), status.name(), status.getDetails(), Service.CONTENT_RECOMMENDER);
		if(prescriptions != null) this.prescriptions = prescriptions;
	}
   
   public PrescriptionResponse(SmartsStatus status) {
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
}
