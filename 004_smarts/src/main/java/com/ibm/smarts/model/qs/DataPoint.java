/*
 * Holds one deserialized data row whose "pt" array stays a list of untyped objects; unknown JSON
 * fields are skipped.
 */
package com.ibm.smarts.model.qs;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DataPoint {
	@JsonProperty("pt")
	List<Object> elements;
}
