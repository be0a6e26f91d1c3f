/*
 * Carries the request body for the related-visualizations endpoint, adding JSON construction on
 * top of RelatedVisRequest, whose state it fills entirely through super constructor calls. Jackson
 * builds instances through the @JsonCreator constructor, mapping each named JSON property to one
 * argument. fromJSON wraps that parsing and turns a deserialization failure into a logged null,
 * which the handler treats as an invalid request.
 */
package com.ibm.smarts.explore.rest.handlers;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ibm.smarts.ca.core.impl.insights.RelatedVisRequest;
import com.ibm.smarts.common.modifiers.BaseFilter;
import com.ibm.smarts.common.util.CommonJAXBHelper;
import com.ibm.smarts.core.exceptions.json.JsonDeserializeException;
import com.ibm.smarts.visualization.recommender.schema.VisColumn;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExploreRelatedVisRequest extends RelatedVisRequest {

	/** The logger for this class */
	private static final Logger LOGGER = LoggerFactory.getLogger(RelatedVisRequest.class);

	/** Constructor used for JSON deserialization */
	@JsonCreator
	public ExploreRelatedVisRequest(@JsonProperty("sourceModuleId") String sourceModuleId,
			@JsonProperty("sourceModule") String sourceModule,
			@JsonProperty("sourceModuleURI") String sourceModuleURI, 
			@JsonProperty("tempModule") String tempModule,
			@JsonProperty("tempModuleId") String tempModuleId,
			@JsonProperty("columns") List<VisColumn> columns,
			@JsonProperty("chartType") String chartType,
			@JsonProperty("sourceType") String sourceType,
			@JsonProperty("timeout") long timeout,
			@JsonProperty("oneChartPerType") Boolean oneChartPerType,
			@JsonProperty("numResults") int numResults,
			@JsonProperty("continuationToken") String continuationToken,
			@JsonProperty("supportedChartTypes") List<String> supportedChartTypes,
			@JsonProperty("shapedModule") Boolean shapedModule,
			@JsonProperty("includedCharts") List<String> includedCharts,
			@JsonProperty("excludedCharts") List<String> excludedCharts,
			@JsonProperty("filters") List<BaseFilter> filters) {
					// Arguments go to the parent in the same order as the JSON properties. Under
					// Jackson's default settings, a property missing from the body arrives as null
					// for object types, while the primitives timeout and numResults take 0.
					super(sourceModuleId, sourceModule, sourceModuleURI, tempModule, tempModuleId, columns, chartType, sourceType,
				timeout, oneChartPerType, numResults, continuationToken, supportedChartTypes, shapedModule, includedCharts, 
				excludedCharts, filters);
		}

	/** Constructor without a temporary module id; an empty one is passed on */
	public ExploreRelatedVisRequest(@JsonProperty("sourceModuleId") String sourceModuleId,
		@JsonProperty("sourceModule") String sourceModule,
		@JsonProperty("sourceModuleURI") String sourceModuleURI, 
		@JsonProperty("tempModule") String tempModule,
		@JsonProperty("columns") List<VisColumn> columns,
		@JsonProperty("chartType") String chartType,
		@JsonProperty("sourceType") String sourceType,
		@JsonProperty("timeout") long timeout,
		@JsonProperty("oneChartPerType") Boolean oneChartPerType,
		@JsonProperty("numResults") int numResults,
		@JsonProperty("continuationToken") String continuationToken,
		@JsonProperty("supportedChartTypes") List<String> supportedChartTypes,
		@JsonProperty("shapedModule") Boolean shapedModule,
		@JsonProperty("includedCharts") List<String> includedCharts,
		@JsonProperty("excludedCharts") List<String> excludedCharts,
		@JsonProperty("filters") List<BaseFilter> filters) {
			// This constructor has no @JsonCreator, so its per-parameter @JsonProperty names do
			// not select it for deserialization; it serves direct calls and fills the same parent
			// slots as the creator above.
			super(sourceModuleId, sourceModule, sourceModuleURI, tempModule, "", columns, chartType, sourceType,
			timeout, oneChartPerType, numResults, continuationToken, supportedChartTypes, shapedModule, includedCharts, 
			excludedCharts, filters);
	}

	/** Default constructor */
	public ExploreRelatedVisRequest() {
		
	}

	/**
	 * Unmarshals an ExploreRelatedVisRequest from JSON.
	 *
	 * @param json
	 *            The related visualizations request JSON
	 *
	 * @return The unmarshalled ExploreRelatedVisRequest, or null if there is an error
	 * parsing the JSON
	 */
	public static ExploreRelatedVisRequest fromJSON(String json) {
		// Only JsonDeserializeException is caught here; any other runtime exception from the
		// helper propagates, and getRelatedVisualizations then handles it in its generic Exception
		// branch.
		try {
			// Unmarshals against this subclass rather than RelatedVisRequest, so the result has
			// the type the handler works with.
			return CommonJAXBHelper.unmarshalFromJSON(ExploreRelatedVisRequest.class, json);
		} catch (JsonDeserializeException e) {
			// LOGGER was created from RelatedVisRequest, so these messages appear under the parent
			// class's log category.
			LOGGER.error("Error parsing related visualizations request", e); //$NON-NLS-1$
			// Returning null instead of rethrowing lets the handler answer with INVALID_REQUEST
			// rather than the internal-error status.
			return null;
		}
	}
}
