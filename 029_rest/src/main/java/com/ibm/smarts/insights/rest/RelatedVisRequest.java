/*
 * Holds the JSON body of a related-visualizations request: which module to use (by id, URI, inline
 * JSON or temporary module), the columns in play, chart constraints, paging values and filters.
 * Jackson fills it through the annotated constructor. The getters supply defaults for absent
 * optional values and split the columns into bound and unbound lists. fromJSON returns null
 * instead of throwing when parsing fails, and the recommender answers a null request with
 * JSON_ERROR_IN_INPUT.
 */
package com.ibm.smarts.insights.rest;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ibm.smarts.common.modifiers.BaseFilter;
import com.ibm.smarts.common.util.CommonJAXBHelper;
import com.ibm.smarts.core.exceptions.json.JsonDeserializeException;
import com.ibm.smarts.visualization.recommender.schema.VisColumn;

import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RelatedVisRequest {

	private static final Logger LOGGER = LoggerFactory.getLogger(RelatedVisRequest.class);

	private String sourceModuleId;
	private String sourceModule;
	private String sourceModuleURI;
	private String tempModule;
	private String tempModuleId;
	private List<VisColumn> columns;
	private String chartType;
	private String sourceType;
	private Long timeout;
	private Boolean oneChartPerType;
	private Integer numResults;
	private String continuationToken;
	private List<String> supportedChartTypes;
	private Boolean shapedModule;
	private List<String> includedCharts;
	private List<String> excludedCharts;
	private List<BaseFilter> filters;

	/**
	 * excludedCharts is not a constructor property and stays null until setExcludedCharts is
	 * called.
	 */
	@JsonCreator
	public RelatedVisRequest(
			@JsonProperty("sourceModuleId") String sourceModuleId,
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
			@JsonProperty("shapedModule") Boolean isShaped,
			@JsonProperty("filters") List<BaseFilter> filters) {

		this.sourceModuleId = sourceModuleId;
		this.sourceModule = sourceModule;
		this.sourceModuleURI = sourceModuleURI;
		this.tempModule = tempModule;
		this.tempModuleId = tempModuleId;
		this.columns = columns;
		this.chartType = chartType;
		this.sourceType = sourceType;
		this.timeout = timeout;
		this.oneChartPerType = oneChartPerType;
		this.numResults = numResults;
		this.continuationToken = continuationToken;
		this.supportedChartTypes = supportedChartTypes;
		this.shapedModule = isShaped;

		// includedCharts has not been assigned yet when this runs, so it starts as
		// supportedChartTypes, which setIncludedCharts can replace later.
		if (this.includedCharts == null || this.includedCharts.isEmpty()) {
			this.includedCharts = supportedChartTypes;
		}
		
		this.filters = filters;
	}

	public String getSourceModuleId() {
		return sourceModuleId;
	}

	public String getSourceModule() {
		return sourceModule;
	}

	public String getSourceModuleURI() {
		return sourceModuleURI;
	}

	public String getTempModule() {
		return tempModule;
	}

	public String getTempModuleId() {
		return tempModuleId;
	}

	public List<VisColumn> getColumns() {
		return columns;
	}

	public String getChartType() {
		return chartType;
	}

	public String getSourceType() {
		return sourceType;
	}

	public long getTimeout() {
		// An absent timeout reads as 0, and likewise an absent numResults reads as 0.
		return timeout == null ? 0 : timeout.longValue();
	}

	public boolean getOneChartPerType() {
		// An absent oneChartPerType defaults to true, and an absent shapedModule to false.
		return oneChartPerType == null ? true : oneChartPerType.booleanValue();
	}

	public int getNumResults() {
		return numResults == null ? 0 : numResults.intValue();
	}

	public String getContinuationToken() {
		return continuationToken;
	}

	public List<VisColumn> getBoundColumns() {
		// Each returns a new filtered list, or null when no columns were given, and the
		// recommender falls back to an empty payload list in that case.
		return columns != null ? columns.stream().filter(VisColumn::isBound).collect(Collectors.toList()) : null;
	}

	public List<VisColumn> getUnboundColumns() {
		return columns != null ? columns.stream().filter(VisColumn::isUnbound).collect(Collectors.toList()) : null;
	}

	public List<String> getSupportedChartTypes() {
		return supportedChartTypes;
	}

	public void setSupportedChartTypes(List<String> supportedChartTypes) {
		this.supportedChartTypes = supportedChartTypes;
	}

	public boolean isShapedModule() {
		return shapedModule == null ? false : shapedModule;
	}

	public List<String> getIncludedCharts() {
		return includedCharts;
	}

	public void setIncludedCharts(List<String> includedCharts) {
		this.includedCharts = includedCharts;
	}

	public List<String> getExcludedCharts() {
		return excludedCharts;
	}

	public void setExcludedCharts(List<String> excludedCharts) {
		this.excludedCharts = excludedCharts;
	}

	public List<BaseFilter> getFilters() {
		return filters;
	}

	public void setFilters(List<BaseFilter> filters) {
		this.filters = filters;
	}

	public static RelatedVisRequest fromJSON(String json) {
		// Parse errors are logged and turned into a null return, so callers must check for null.
		try {
			return CommonJAXBHelper.unmarshalFromJSON(RelatedVisRequest.class, json);
		} catch (JsonDeserializeException e) {
			LOGGER.error("Error parsing related visualizations request", e);
			return null;
		}
	}
}
