/*
 * Wraps one statistic value read from the JSON key "v", kept as an untyped Object.
 */
package com.ibm.smarts.model.stats;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class StatValue {
	@JsonProperty("v")
	public Object value;
}
