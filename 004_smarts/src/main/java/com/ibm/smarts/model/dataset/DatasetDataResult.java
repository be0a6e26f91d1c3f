/*
 * Top-level Jackson-bound result: a version string, the list of data items and the list of index
 * data, each read from the same-named JSON property, with unknown ones ignored.
 */
package com.ibm.smarts.model.dataset;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DatasetDataResult {
	@JsonProperty("version")
	public String version;
	@JsonProperty("dataItems")
	public List<DatasetDataItem> dataItems;
	@JsonProperty("data")
	public List<DatasetData> data;
}
