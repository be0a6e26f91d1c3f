/*
 * Jackson-bound record holding a list of integer indices read from the JSON property "pt"; unknown
 * properties are ignored.
 */
package com.ibm.smarts.model.dataset;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

import java.util.List;

@JsonTypeName("data")
@JsonIgnoreProperties(ignoreUnknown = true)
public class DatasetData {
	@JsonProperty("pt")
	public List<Integer> itemIndices;
}
