/*
 * Describes a data query for IDataProvider.getData: dataset id, type, query specification,
 * connections, description and base URI. It is created from JSON by Jackson through the annotated
 * constructor, and every field is final, so a changed query needs a new instance.
 */
package com.ibm.smarts.common.provider;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class DataQueryContext
{
	private final String baseUri;
	private final String datasetID, type;
	private final String connections;
	private final String querySpec; // Specification of the query to retrieve the data
	private final String description;
	/**
	 * The JSON key is "datasetID" with capital ID, and "type" fills the type field.
	 */
	@JsonCreator
	public DataQueryContext(@JsonProperty("datasetID") String inDatasetID,
			@JsonProperty("type") String inDatasetType, @JsonProperty("querySpec") String inQuerySpec,
			@JsonProperty("connections") String inConnections,
			@JsonProperty("description") String inDescription,
			@JsonProperty("baseUri") String inBaseUri)
	{
		this.datasetID = inDatasetID;
		this.type = inDatasetType;
		this.querySpec = inQuerySpec;
		this.connections = inConnections;
		this.description = inDescription;
		this.baseUri = inBaseUri;
	}

	public String getBaseUri()
	{
		return baseUri;
	}

	public String getDatasetID()
	{
		return datasetID;
	}

	public String getType()
	{
		return type;
	}

	public String getConnections()
	{
		return connections;
	}

	public String getQuerySpec()
	{
		return querySpec;
	}

	public String getDescription()
	{
		return description;
	}
}
