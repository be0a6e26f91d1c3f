/*
 * Jackson-bound form of a visualization action's payload, holding a chart type and a list of
 * columns. The handler builds it with ObjectMapper.convertValue.
 */
package com.ibm.smarts.useractions.actions;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ibm.smarts.visualization.recommender.schema.VisColumn;

import java.util.List;

/** Data structure for plot specification to represent in Java */
public class VisualizationPayload {
	private String chartType;
	private List<VisColumn> columns;
	
	/**
	 * Either argument is null when its property is absent from the JSON.
	 */
	@JsonCreator
	public VisualizationPayload(
			@JsonProperty("chartType") String chartType, 
			@JsonProperty("columns")   List<VisColumn> columns) {
		this.chartType = chartType;
		this.columns = columns;
	}
	
	public String getChartType() {
		return chartType;
	}
	public List<VisColumn> getColumns() {
		return columns;
	}
}
