/*
 * Deserializes one edge item: a numeric "icId" and "t", a list of untyped key-value maps left as
 * Jackson parses them; unknown fields are ignored.
 */
package com.ibm.smarts.model.qs;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Item {
	
	
	@JsonProperty("icId")
	long icId;
	
	@JsonProperty("t")
	List<Map<String,Object>> t;

	public long getIcId() {
		return icId;
	}

	public List<Map<String,Object>> getT() {
		return t;
	}
	

}
