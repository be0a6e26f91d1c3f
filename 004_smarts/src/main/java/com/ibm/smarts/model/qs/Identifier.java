/*
 * Deserializes one identifier from an edge's identifier map, keeping its numeric "ihId" and the
 * "u" and "d" strings behind plain getters.
 */
package com.ibm.smarts.model.qs;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Identifier {
	
	@JsonProperty("ihId")
	long ihId;
	
	@JsonProperty("u")
	String u;
	
	@JsonProperty("d")
	String d;

	public long getIhId() {
		return ihId;
	}

	public String getU() {
		return u;
	}

	public String getD() {
		return d;
	}
}
