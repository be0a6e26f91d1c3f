/*
 * Top-level query result built by Jackson from JSON: a version string, the list of Edge
 * descriptions and the list of DataPoint rows. Fields are public and also have getters, which
 * return the same objects.
 */
package com.ibm.smarts.model.qs;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ResultSet {
	
	@JsonProperty("version")
	public String version;
	
	@JsonProperty("edges")
	public List<Edge> edges;
	
	@JsonProperty("data")
	public List<DataPoint> data;


	public String getVersion() {
		return version;
	}

	public List<Edge> getEdges() {
		return edges;
	}

	public List<DataPoint> getData() {
		return data;
	}


}
