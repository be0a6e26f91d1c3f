/*
 * Deserializes one header entry of an item class's "h" list; all four keys are bound, but only
 * "di" has a public getter.
 */
package com.ibm.smarts.model.qs;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Header {
	
	@JsonProperty("ihId")
	long ihId;
	
	@JsonProperty("di")
	String di;
	
	@JsonProperty("vs")
	String vs;
	
	@JsonProperty("aggregate")
	String aggregate;

	public String getDi() {
		return di;
	}
}
