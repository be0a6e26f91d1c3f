package com.ibm.smarts.content.recommender.rest;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ibm.smarts.common.Service;
import com.ibm.smarts.common.Status;
import com.ibm.smarts.common.util.CommonJAXBHelper;
import com.ibm.smarts.content.recommender.api.content.IRContent;
import com.ibm.smarts.content.recommender.internal.SmartsStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Response for recommendation engine that contains the recommended IRs
 */
public class ContentRecommenderResponse {

	private Status status;
	private List<IRContent> irs = new ArrayList<IRContent>();

	@JsonCreator
	public ContentRecommenderResponse(@JsonProperty("status") SmartsStatus status,
			@JsonProperty("irs")  List<IRContent> irs) {
		// status must not be null, since its value, name and details are read at once; the service
		// is always fixed to CONTENT_RECOMMENDER.
		this.status = new Status(status.getValue(), status.name(),
				status.getDetails(), Service.CONTENT_RECOMMENDER);
		// The IRs are copied into this response's own list, so later changes to the caller's list
		// do not reach it; null leaves the list empty.
		if(irs != null){
			this.irs.addAll(irs);
		}
	}

	/**
	 * Builds a response that has a status but no recommended IRs.
	 */
	public ContentRecommenderResponse(SmartsStatus status) {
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
	 * @return unmodifiable list of the recommended IRs
	 */
	public List<IRContent> getIRContent() {
		return Collections.unmodifiableList(irs);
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
