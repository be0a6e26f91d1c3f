/*
 * Deserializes an item class: a numeric "icId" and the "h" list of Header entries, both read
 * through getters; unknown JSON fields are skipped.
 */
package com.ibm.smarts.model.qs;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ItemClass {
	
	@JsonProperty("icId")
	long icId;
	
	@JsonProperty("h")
	List<Header> h;

	public long getIcId() {
		return icId;
	}

	public List<Header> getH() {
		return h;
	}
	
}
