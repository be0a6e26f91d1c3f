/*
 * Holds one prescription for a target column: a list of PrescriptionItem entries, each pairing a
 * column with a Metric, plus an overall Metric and a flag for whether the goal was reached.
 * Jackson builds it through the annotated constructor, and the setters let callers change any
 * field afterwards.
 */
package com.ibm.smarts.ca.core.impl.contentrecommender;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class IRPrescription {


	private String targetColumnId;
	private List<PrescriptionItem> prescriptionItems;
	private boolean isGoalAchieved;
	private Metric metric;


	/**
	 * The parameter order puts metric before isGoalAchieved, unlike the field order. Jackson binds
	 * by property name, but direct callers must follow this order.
	 */
	@JsonCreator
	public IRPrescription(@JsonProperty("targetColumnId") String targetColumnId,
						  @JsonProperty("prescriptionItems") List<PrescriptionItem> prescriptionItems,
						  @JsonProperty("metric") Metric metric,
						  @JsonProperty("isGoalAchieved") boolean isGoalAchieved) {
		super();
		this.targetColumnId = targetColumnId;
		this.prescriptionItems = prescriptionItems;
		this.metric = metric;
		this.isGoalAchieved = isGoalAchieved;
	}

	public String getTargetColumnId() {
		return targetColumnId;
	}

	public void setTargetColumnId(String targetColumnId) {
		this.targetColumnId = targetColumnId;
	}

	public List<PrescriptionItem> getPrescriptionItems() {
		return prescriptionItems;
	}

	public void setPrescriptionItems(List<PrescriptionItem> prescriptionItems) {
		this.prescriptionItems = prescriptionItems;
	}

	public boolean getGoalAchieved() {
		return isGoalAchieved;
	}

	public void setGoalAchieved(boolean goalAchieved) {
		isGoalAchieved = goalAchieved;
	}

	public Metric getMetric() {
		return metric;
	}

	public void setMetric(Metric metric) {
		this.metric = metric;
	}
}
