/*
 * Deserializes an item class for statistics: its string id and the "h" list of StatsDescriptor
 * headers, with extra fields ignored.
 */
package com.ibm.smarts.model.stats;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class StatsItemClass {
	@JsonProperty("id")
	public String id;
	
	@JsonProperty("h")
	public List<StatsDescriptor> h;
}
