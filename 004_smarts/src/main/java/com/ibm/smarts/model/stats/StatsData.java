/*
 * One data row of a stats response: the "pt" array deserialized into StatValue wrappers,
 * registered under the type name "data".
 */
package com.ibm.smarts.model.stats;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

import java.util.List;

@JsonTypeName(value = "data")
@JsonIgnoreProperties(ignoreUnknown = true)
public class StatsData {
	@JsonProperty("pt")
	public List<StatValue> values;
}
