/*
 * Jackson-bound item whose only field, tabular, takes its list of DatasetObject entries from the
 * JSON property "t".
 */
package com.ibm.smarts.model.dataset;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

import java.util.List;

@JsonTypeName("item")
@JsonIgnoreProperties(ignoreUnknown = true)
public class DatasetItem {
	@JsonProperty("t")
	public List<DatasetObject> tabular;
}
