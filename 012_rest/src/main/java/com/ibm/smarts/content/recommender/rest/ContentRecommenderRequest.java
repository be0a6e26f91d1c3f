/*
 * Holds the parameters of a content recommendation request: a source module given by id, content
 * or URI, its type, a Context, an AnalysisType, a predictive-combination flag, column include and
 * exclude lists, and caps on charts and combination length. All fields are final and are set once
 * by the single @JsonCreator constructor, which copies each argument without defaults or checks.
 * fromJSON parses through CommonJAXBHelper and returns null on a deserialization error, and toJSON
 * writes the object back.
 */
package com.ibm.smarts.content.recommender.rest;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ibm.smarts.common.util.CommonJAXBHelper;
import com.ibm.smarts.content.recommender.api.AnalysisType;
import com.ibm.smarts.core.exceptions.json.JsonDeserializeException;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Include.ALWAYS makes toJSON emit every property, even when it is null, so a request with no
 * context still carries a context key.
 */
@JsonInclude(JsonInclude.Include.ALWAYS)
public class ContentRecommenderRequest {

	private static final Logger LOGGER = LoggerFactory
			.getLogger(ContentRecommenderRequest.class);

	private final String sourceModuleId;
	private final String sourceModule;
	private final String sourceModuleURI;
	private final String sourceType;
	private final Context context;
	private final AnalysisType analysisType;
	private final boolean includePredictiveCombinations;
	private final List<String> includedColumns;
	private final List<String> excludedColumns;
	private final int maxCharts;
	private final int maxCombinationLength;

	/**
	 * As the only constructor, this is what Jackson calls. Unlike the flags of CompareCardRequest,
	 * includePredictiveCombinations is a primitive boolean, so no null-based default applies here.
	 */
	@JsonCreator
	public ContentRecommenderRequest(@JsonProperty("sourceModuleId") String sourceModuleId,
			@JsonProperty("sourceModule") String sourceModule,
			@JsonProperty("sourceModuleURI") String sourceModuleURI,
			@JsonProperty("sourceType") String sourceType,
			@JsonProperty("context") Context context,
			@JsonProperty("analysisType") AnalysisType analysisType,
			@JsonProperty("includePredictiveCombinations") boolean includePredictiveCombinations,
			@JsonProperty("includedColumns") List<String> includedColumns,
			@JsonProperty("excludedColumns") List<String> excludedColumns,
			@JsonProperty("maxCharts") int maxCharts,
			@JsonProperty("maxCombinationLength") int maxCombinationLength) {
		// Every argument is stored unchanged with no null or range checks. A missing context or
		// analysisType therefore makes its getter return null, and maxCharts and
		// maxCombinationLength are not bounded here.
		this.sourceModuleId = sourceModuleId;
		this.sourceModule = sourceModule;
		this.sourceModuleURI = sourceModuleURI;
		this.context = context;
		this.analysisType = analysisType;
		this.includePredictiveCombinations = includePredictiveCombinations;
		// The lists are stored and later returned by reference, so changes the caller makes after
		// construction are visible through the getters.
		this.includedColumns = includedColumns;
		this.excludedColumns = excludedColumns;
		this.sourceType = sourceType;
		this.maxCharts = maxCharts;
		this.maxCombinationLength = maxCombinationLength;
	}

	/**
	 * @return the sourceModuleId
	 */
	public String getSourceModuleId() {
		return sourceModuleId;
	}

	/**
	 * @return the sourceModuleURI
	 */
	public String getSourceModuleURI() {
		return sourceModuleURI;
	}

	/**
	 * @return the sourceModule
	 */
	public String getSourceModule() {
		return sourceModule;
	}

	/**
	 * @return the sourceType
	 */
	public String getSourceType() {
		return sourceType;
	}

	/**
	 * @return the Context
	 */
	public Context getContext() {
		return context;
	}

	/**
	 * @return the analysisType
	 */
	public AnalysisType getAnalysisType() {
		return analysisType;
	}

	/**
	 * @return the includePredictiveCombinations
	 */
	public boolean isIncludePredictiveCombinations() {
		return includePredictiveCombinations;
	}

	/**
	 * @return the includedColumns
	 */
	public List<String> getIncludedColumns() {
		return includedColumns;
	}

	/**
	 * @return the excludedColumns
	 */
	public List<String> getExcludedColumns() {
		return excludedColumns;
	}

	/**
	 * @return the maxCombinationLength
	 */
	public int getMaxCombinationLength() {
		return maxCombinationLength;
	}

	/**
	 * @return the maxCharts
	 */
	public int getMaxCharts() {
		return maxCharts;
	}

	/**
	 * Convert the object to JSON
	 * 
	 * @return The generated JSON representation of this object
	 */
	public String toJSON() {
		return CommonJAXBHelper.marshalToJSON(this, true);
	}

	// ----- //
	// Utils //
	// ----- //

	/**
	 * Create a ContentRecommenderRequest from JSON
	 * 
	 * @param json
	 *            String representation of ContentRecommenderRequest
	 * @return the parsed request, or null if parsing failed
	 */
	public static ContentRecommenderRequest fromJSON(String json) {
		try {
			// The JSON is bound through the @JsonCreator constructor above; any
			// JsonDeserializeException is caught below.
			return CommonJAXBHelper.unmarshalFromJSON(ContentRecommenderRequest.class, json);
		} catch (JsonDeserializeException e) {
			LOGGER.error("Error parsing conetnt recommender request", e);
			// The error is logged with its cause and null is returned, so callers must check for
			// null instead of catching an exception.
			return null;
		}
	}
}
