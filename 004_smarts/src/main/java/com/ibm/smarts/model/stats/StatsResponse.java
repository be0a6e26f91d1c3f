/*
 * Stats result holding a version, overall statistics as a list of maps from name to Value from the
 * value package, and per-item aggregations; each part is a plain public field bound by Jackson.
 */
package com.ibm.smarts.model.stats;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ibm.smarts.model.value.Value;

import java.util.List;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class StatsResponse implements StatsResult {
	@JsonProperty("version")
	public String version;

	@JsonProperty("overallStats")
	public List<Map<String, Value>> overallStatsValues;

	@JsonProperty("dataItems")
	public List<StatsResponseDataItem> dataItems;
}
