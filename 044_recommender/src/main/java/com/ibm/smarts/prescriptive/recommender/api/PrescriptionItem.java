/*
 * One suggested change to one feature column: the column's identifier and a Metric giving the
 * direction and absolute size of the change.
 */
package com.ibm.smarts.prescriptive.recommender.api;

public class PrescriptionItem{
	private String columnId;
	private Metric metric;
	
	public PrescriptionItem(String columnId, Metric metric) {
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
