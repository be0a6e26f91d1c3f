/*
 * Wraps the "itemClass" object of one data item, registered under the type name "dataItem";
 * unknown JSON fields are skipped.
 */
package com.ibm.smarts.model.stats;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

@JsonTypeName(value = "dataItem")
@JsonIgnoreProperties(ignoreUnknown = true)
public class StatsItem {
	@JsonProperty("itemClass")
	public StatsItemClass itemClass;
}
