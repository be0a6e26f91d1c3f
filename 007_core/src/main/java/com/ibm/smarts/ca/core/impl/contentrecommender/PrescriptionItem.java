/*
 * Pairs a column id with the Metric for that column, built by Jackson from JSON. It has no
 * setters, so its fields are not reassigned after construction.
 */
package com.ibm.smarts.ca.core.impl.contentrecommender;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class PrescriptionItem {

	private String columnId;
	private Metric metric;

	@JsonCreator
	public PrescriptionItem(@JsonProperty("columnId") String columnId,
								@JsonProperty("metric") Metric metric) {
		super();
		this.columnId = columnId;
		this.metric = metric;
	}

	public String getColumnId() {
		return columnId;
	}

	public Metric getMetric() {
		return metric;
	}
}
