/*
 * Holds the parameters of a sample query, built from JSON by Jackson through the annotated
 * constructor. All values are fixed at construction except connections, which has a setter. The
 * JSON property "type" fills datasetType, and sortColumns maps query item identifiers to a sort
 * direction.
 */
package com.ibm.smarts.common.pipeline;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class SampleQueryContext
{
	private final Map<String, List<String>> querySubjectMap;
	private final String moduleId;
	private String connections;
	private int sampleSeed;
	private int sampleSize;

	private String datasetType;
	private String baseUri;
	// Maps the query item identifiers into columns to be sorted and their sort direction
	private Map<String, String> sortColumns = Collections.emptyMap();

	@JsonCreator
	public SampleQueryContext(@JsonProperty("baseUri") String inBaseUri, @JsonProperty("moduleId") String inModuleId, @JsonProperty("querySubjectMap")
			Map<String, List<String>> inQuerySubjectMap, @JsonProperty("type") String inDatasetType, @JsonProperty("connections") String inConnections,
			@JsonProperty("sampleSeed") int sampleSeed, @JsonProperty("sampleSize") int sampleSize, @JsonProperty("sortColumns") Map<String, String> inSortColumns)
	{
		baseUri = inBaseUri;
		moduleId = inModuleId;
		querySubjectMap = inQuerySubjectMap;
		datasetType = inDatasetType;
		connections = inConnections;
		this.sampleSeed = sampleSeed;
		this.sampleSize = sampleSize;
		sortColumns = inSortColumns;
	}

	public String getBaseUri()
	{
		return baseUri;
	}

	public int getSampleSeed()
	{
		return sampleSeed;
	}

	public int getSampleSize()
	{
		return sampleSize;
	}

	public String getDatasetType()
	{
		return datasetType;
	}


	public String getConnections()
	{
		return connections;
	}

	/**
	 * Connections is the one field that can be replaced after deserialization.
	 */
	public void setConnections(String connections)
	{
		this.connections = connections;
	}


	public Map<String, List<String>> getQuerySubjectMap()
	{
		return querySubjectMap;
	}


	public String getModuleId()
	{
		return moduleId;
	}


	public Map<String, String> getSortColumns()
	{
		return sortColumns;
	}
}
