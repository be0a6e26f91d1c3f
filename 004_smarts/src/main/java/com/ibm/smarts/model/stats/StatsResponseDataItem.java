/*
 * Pairs an item id read from "itemId" with its aggregated statistics and derives a short id from
 * it.
 */
package com.ibm.smarts.model.stats;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

@JsonTypeName(value = "data")
@JsonIgnoreProperties(ignoreUnknown = true)
public class StatsResponseDataItem {
	@JsonProperty("itemId")
	public /* of the form "<prefix>.<id>" */String idForExpression; 

	@JsonProperty("stats")
	public StatsAggregates aggregations; 

	/**
	 * Returns the text after the first dot, e.g. "col.42" gives "42"; with no dot indexOf is -1,
	 * so the whole string comes back. A null itemId throws NullPointerException.
	 */
	public String getId() {
		return idForExpression.substring(idForExpression.indexOf(".") + 1);
	}
}
