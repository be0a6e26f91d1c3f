package com.ibm.smarts.content.recommender.rest;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ibm.smarts.common.Service;
import com.ibm.smarts.common.Status;
import com.ibm.smarts.common.util.CommonJAXBHelper;
import com.ibm.smarts.content.recommender.api.content.IRContent;
import com.ibm.smarts.content.recommender.internal.SmartsStatus;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Response for compare card function that contains the compared IRs
 */
public class CompareCardResponse {

	private Status status;
	private Map<String,List<IRContent>> irContents = Collections.emptyMap();

	@JsonCreator
	public CompareCardResponse(@JsonProperty("status") SmartsStatus status,
			@JsonProperty("irs")  Map<String, List<IRContent>> irContents) {
		// status must not be null, since its value, name and details are read at once; the service
		// is always fixed to CONTENT_RECOMMENDER.
		this.status = new Status(status.getValue(), status.name(),
				status.getDetails(), Service.CONTENT_RECOMMENDER);
		// A null map keeps the empty default, so getIRContent never returns null; a non-null map
		// is kept by reference, not copied.
		if(irContents != null){
			this.irContents = irContents;
		}
	}

	/**
	 * Builds a response that has a status but no compared IRs.
	 */
	public CompareCardResponse(SmartsStatus status) {
		this(status, null);
	}

	/**
	 * Get status
	 * 
	 * @return the status
	 */
	public Status getStatus() {
		return status;
	}

	/**
	 * Gets the IR Content.
	 * 
	 * @return unmodifiable map of the compared IRs
	 */
	public Map<String,List<IRContent>> getIRContent() {
		// Callers get a read-only view, but changes to the stored map still show through it.
		return Collections.unmodifiableMap(irContents);
	}

	/**
	 * Convert the object to JSON
	 * 
	 * @return The generated JSON representation of this object
	 */
	public String toJSON() {
		return CommonJAXBHelper.marshalToJSON(this, true);
	}

}
