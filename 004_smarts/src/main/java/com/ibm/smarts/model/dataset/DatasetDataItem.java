/*
 * Jackson-bound pairing of one item class with its list of items, read from the "itemClass" and
 * "items" properties; other properties are skipped.
 */
package com.ibm.smarts.model.dataset;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

import java.util.List;

@JsonTypeName("dataItem")
@JsonIgnoreProperties(ignoreUnknown = true)
public class DatasetDataItem {
	@JsonProperty("itemClass")
	public DatasetDataItemClass itemClass;
	@JsonProperty("items")
	public List<DatasetItem> items;
}
