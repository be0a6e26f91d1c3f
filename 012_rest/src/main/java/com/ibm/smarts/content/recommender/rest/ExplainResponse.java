/*
 * Wraps the result of an explanation request: a Status built from a SmartsStatus and tagged with
 * the content recommender service, plus a list of explanations. It converts to and from JSON.
 * Equality looks only at the explanations and the status code.
 */
package com.ibm.smarts.content.recommender.rest;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ibm.smarts.common.Service;
import com.ibm.smarts.common.Status;
import com.ibm.smarts.common.util.CommonJAXBHelper;
import com.ibm.smarts.content.recommender.api.content.IRExplanation;
import com.ibm.smarts.content.recommender.internal.SmartsStatus;
import com.ibm.smarts.core.exceptions.json.JsonDeserializeException;

import java.util.Collections;
import java.util.List;

public class ExplainResponse {
	private Status status;
	/**
	 * Starts empty and is replaced only by a non-null argument, so the constructors never leave it
	 * null.
	 */
	private List<IRExplanation> irExplanations = Collections.emptyList();

	 @JsonCreator
    public ExplainResponse(@JsonProperty("status") SmartsStatus status, @JsonProperty("irExplanations") List<IRExplanation> irExplanations) {
			this.status = new Status(status.getValue(), status.name(), status.getDetails(), Service.CONTENT_RECOMMENDER);
			if(irExplanations != null) this.irExplanations = irExplanations;
	 }
	 
	 public ExplainResponse(SmartsStatus status) {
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
		} catch (JsonDeserializeException e) {
			// Parse errors are swallowed and null is returned, without logging.
			return null;
		}
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((irExplanations == null) ? 0 : irExplanations.hashCode());
		result = prime * result + ((status == null) ? 0 : status.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ExplainResponse other = (ExplainResponse) obj;
		if (irExplanations == null) {
			if (other.irExplanations != null)
				return false;
		} else if (!irExplanations.equals(other.irExplanations))
			return false;
		if (status == null) {
			if (other.status != null)
				return false;
		} else if(status.getCode() != other.status.getCode())
			return false;
		return true;
	}

	
}
