/*
 * Holds the aggregate statistics of one data item as raw strings, so counts and min/max arrive
 * unparsed and callers must convert them; absent keys stay null.
 */
package com.ibm.smarts.model.stats;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class StatsAggregates {
	@JsonProperty("countDistinct")
	public String countDistinct;
	@JsonProperty("count")
	public String count;
	@JsonProperty("min")
	public String min;
	@JsonProperty("max")
	public String max;
	@JsonProperty("countNull")
	public String countNull;
	@JsonProperty("approxCountDistinct")
	public String approxCountDistinct;
}
