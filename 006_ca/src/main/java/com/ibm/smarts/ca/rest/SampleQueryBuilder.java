package com.ibm.smarts.ca.rest;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.smarts.ca.core.impl.SmartsCaCoreHelper;
import com.ibm.smarts.common.pipeline.SampleQueryContext;
import com.ibm.smarts.core.exceptions.InternalException;
import com.ibm.smarts.model.common.util.QuerySubjectUtil;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;
import java.util.Map;

import org.apache.http.client.utils.URIBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SampleQueryBuilder {
	private SampleQueryContext sampleQueryContext;

	private final Logger LOGGER = LoggerFactory.getLogger(SampleQueryBuilder.class);

	/**
	 * Create a SampleQueryBuilder with a given sample query context.
	 * 
	 * @param sampleQueryContext
	 *            sample query context
	 */
	public SampleQueryBuilder(SampleQueryContext sampleQueryContext) {
		this.sampleQueryContext = sampleQueryContext;
	}

	/**
	 * Get the sample seed used in construction of the sampling query.
	 * 
	 * @return the sample seed
	 */
	public int getSampleSeed() {
		return getSampleQueryContext().getSampleSeed();
	}

	/**
	 * Get the sample size used in construction of the sampling query.
	 * 
	 * @return the sample size
	 */
	public int getSampleSize() {
		return getSampleQueryContext().getSampleSize();
	}

	/**
	 * Build a JSONObject specifying the sample size and seed used in the
	 * sampling query.
	 * 
	 * @return JSONObject with sample size and seed specifications
	 */
	public JSONObject buildSampleObject() {
		return buildSampleObject(getSampleSize());
	}

	/**
	 * Build a JSONObject specifying the sample size and seed used in the
	 * sampling query. The sample size may be replaced by the given row limit.
	 * 
	 * @param rowLimit
	 *            row limit replaces the sample size
	 * @return JSONObject with sample size and seed specifications
	 */
	private JSONObject buildSampleObject(double rowLimit) {
		JSONObject sampleObject = new JSONObject();
		sampleObject.put("seed", getSampleSeed());
		// The value is stored as a double, so 100 is written as 100.0.
		sampleObject.put("rowCount", rowLimit);
		return sampleObject;
	}

	/**
	 * @return the sampleQueryContext
	 */
	public SampleQueryContext getSampleQueryContext() {
		return sampleQueryContext;
	}

	/**
	 * Retrieve the dataset type from the context.
	 * 
	 * @return type of the dataset
	 */
	public String getDatasetType() {
		return getSampleQueryContext().getDatasetType();
	}

	/**
	 * Query subject Id to query items Id map.
	 * 
	 * @return the querySubjectMap
	 */
	public Map<String, List<String>> getQuerySubjectMap() {
		return getSampleQueryContext().getQuerySubjectMap();
	}

	/**
	 * Retrieve the module Id
	 * 
	 * @return module Id, string format
	 */
	private String getModuleId() {
		return getSampleQueryContext().getModuleId();
	}

	/**
	 * Get a samples query URI.
	 * 
	 * @param hostUri
	 *            host URI string
	 * @param querySubjectId
	 *            query subject Id
	 * @return URI for a query to get samples for a query subject
	 */
	public String getSamplesUri(String hostUri, String querySubjectId) {
		return buildSamplesUri(hostUri, getModuleId(), querySubjectId, getDatasetType(), getConnections());
	}

	/**
	 * Get a samples query URI.
	 * 
	 * @param hostUri
	 *            host URI string
	 * @param querySubjectId
	 *            query subject Id
	 * @param queryItemIds
	 *            list of query item ids to include in the query
	 * @return URI for a query to get samples for a query subject
	 */
	public String getSamplesUri(String hostUri, String querySubjectId, List<String> queryItemIds) {
		JSONObject querySpec = buildSamplesQuerySpec(querySubjectId, queryItemIds, getConnections());
		return buildSamplesUri(hostUri, getModuleId(), querySubjectId, getDatasetType(), querySpec);
	}

	/**
	 * Get connections Json string
	 * 
	 * @return connections json string
	 */
	private String getConnections() {
		return getSampleQueryContext().getConnections();
	}

	/**
	 * Add an ascending sort specification to the data item json
	 * 
	 * @param dataItem
	 *            data item to add the sort specification to
	 */
	private static void addSortingCriteriaJSON(JSONObject dataItem) {
		JSONArray selectionArray = new JSONArray();
		JSONObject selection = new JSONObject();
		selection.put("operation", "order");
		JSONObject sortJSON = new JSONObject();
		sortJSON.put("type", "asc");
		selection.put("sort", sortJSON);
		selectionArray.add(selection);

		dataItem.put("selection", selectionArray);
	}

	/**
	 * Create a JSON object specifying a sample query for a query subject,
	 * using the query items mapped to the query subject.
	 *
	 * @param qsId
	 *            query subject Id
	 * @param connections
	 *            connections to be added to query
	 * @return JSONObject representing a samples query for a query subject
	 */
	private JSONObject buildSamplesQuerySpec(String qsId, String connections) {
		// Looks up the items mapped to the subject; a subject missing from the map gives null and
		// then a NullPointerException in the overload below.
		List<String> items = getQuerySubjectMap().get(qsId);
		return buildSamplesQuerySpec(qsId, items, connections);
	}

	/**
	 * Build samples query spec json
	 * 
	 * @param qsId
	 *            query subject Id
	 * @param items
	 *            list of query items
	 * @param connections
	 *            connections
	 * @return Json Object with the requested parameters
	 */
	private JSONObject buildSamplesQuerySpec(String qsId, List<String> items, String connections) {
		JSONObject querySpec = new JSONObject();
		JSONArray dataItems = new JSONArray();
		JSONArray projections = new JSONArray();
		int columnCount = items.size();
		for (int i = 0; i < columnCount; i++) {
			String qiId = items.get(i);
			JSONObject dataItem = new JSONObject();
			// Data item ids are list positions as strings ("0", "1", ...), and projections refer
			// to the same ids, so both arrays keep the same order.
			dataItem.put("id", String.valueOf(i));
			dataItem.put("itemId", qsId + "." + qiId);

			// Row identifier items get an ascending order selection so sampled rows come back
			// sorted by them.
			if (QuerySubjectUtil.isRowIdentifier(qiId))
				addSortingCriteriaJSON(dataItem);
			dataItems.add(dataItem);
			projections.add(String.valueOf(i));
		}
		querySpec.put("version", "1");
		querySpec.put("dataItems", dataItems);

		querySpec.put("projections", projections);
		querySpec.put("type", "detail");
		if (connections != null) {
			// Connections that cannot be parsed, or have no "connections" array, are left out
			// instead of failing the query.
			JSONArray connectionsJSON = parseConnections(connections);
			if (connectionsJSON != null)
				querySpec.put("connections", connectionsJSON);
		}
		// The limit and the sampling row count both use the sample size, so they always match.
		querySpec.put("limit", getSampleSize());
		querySpec.put("sampling", buildSampleObject());
		return querySpec;
	}

	private JSONArray parseConnections(String connections) {
		JSONArray conn = null;
		try {
			JSONObject connectionObj = JSONObject.parse(connections);
			// Assumes the parsed object's "connections" value is a JSON array; any other type
			// throws ClassCastException, which is not caught here.
			conn = (JSONArray) connectionObj.get("connections");
		} catch (IOException e) {
			LOGGER.error("Error parsing connections. Ignored connections");
		}
		return conn;
	}

	/**
	 * Get a samples query URI.
	 * 
	 * @param hostUrl
	 *            host URL string
	 * @param qsId
	 *            query subject Id
	 * @return URI for a query to get samples for a query subject
	 */
	private String buildSamplesUri(String hostUrl, String moduleId, String qsId, String type, String connections) {
		URIBuilder builder;
		try {
			builder = new URIBuilder(hostUrl);
		} catch (URISyntaxException e) {
			throw new InternalException(e, "failed to build URI for " + hostUrl);
		}
		// The path replaces any path in hostUrl; scheme, host and port are kept.
		builder.setPath(SmartsCaCoreHelper.CaDatasetPaths.datasetDataPath(moduleId));
		// This overload derives the query items from the query subject map; the JSONObject
		// overload below takes a prebuilt spec instead.
		JSONObject querySpec = buildSamplesQuerySpec(qsId, connections);

		builder.addParameter("type", type);
		// The JSON spec travels as a query parameter and URIBuilder encodes it, so the URI length
		// grows with the number of items.
		builder.addParameter("querySpec", querySpec.toString());

		URI uri;
		try {
			uri = builder.build();
		} catch (URISyntaxException e) {
			throw new InternalException(e, "failed to build URI for " + builder.getPath());
		}
		return uri.toString();
	}

	/**
	 * Get a samples query URI.
	 * 
	 * @param hostUrl
	 *            host URL string
	 * @param qsId
	 *            query subject Id
	 * @param type
	 *            query type
	 * @param querySpec
	 *            query spec json object
	 * @return URI for a query to get samples for a query subject
	 */
	private String buildSamplesUri(String hostUrl, String moduleId, String qsId, String type, JSONObject querySpec) {
		URIBuilder builder;
		try {
			builder = new URIBuilder(hostUrl);
		} catch (URISyntaxException e) {
			throw new InternalException(e, "failed to build URI for " + hostUrl);
		}
		builder.setPath(SmartsCaCoreHelper.CaDatasetPaths.datasetDataPath(moduleId));

		builder.addParameter("type", type);
		builder.addParameter("querySpec", querySpec.toString());

		URI uri;
		try {
			uri = builder.build();
		} catch (URISyntaxException e) {
			throw new InternalException(e, "failed to build URI for " + builder.getPath());
		}
		return uri.toString();
	}
}
