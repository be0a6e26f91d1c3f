/*
 * Jackson-bound holder of a string id and a list of DatasetObject entries in h; unknown JSON
 * properties are ignored.
 */
package com.ibm.smarts.model.dataset;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DatasetDataItemClass {
	public String id;
	public List<DatasetObject> h;
}
