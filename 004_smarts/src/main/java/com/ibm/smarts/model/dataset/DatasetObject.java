/*
 * Pair of untyped values read from the JSON properties "u" and "d" into use and display; Jackson
 * picks each Java type from the JSON.
 */
package com.ibm.smarts.model.dataset;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DatasetObject {
	@JsonProperty("u")
	public Object use;
	@JsonProperty("d")
	public Object display;
}
