/*
 * Alternative StatsResult shape holding a version, the StatsItem list under "dataItems" and the
 * StatsData rows under "data"; unknown fields are ignored.
 */
package com.ibm.smarts.model.stats;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class StatsResponse_NonFile implements StatsResult {
	@JsonProperty("version")
	public String version;

	@JsonProperty("dataItems")
	public List<StatsItem> dataItems;
	
	@JsonProperty("data")
	public List<StatsData> data;
}
