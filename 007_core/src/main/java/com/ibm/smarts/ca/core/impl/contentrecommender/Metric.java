/*
 * Describes a metric as a direction (MetricType), a target value, and whether that value is a
 * percent or a count (TargetValueType). Jackson constructs it from JSON through the annotated
 * constructor, and every field has a setter.
 */
package com.ibm.smarts.ca.core.impl.contentrecommender;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class Metric {

	private MetricType metricType;
	/**
	 * targetValue carries no unit of its own; targetValueType says whether it is read as PERCENT
	 * or COUNT.
	 */
	private double targetValue;
	private TargetValueType targetValueType;

	@JsonCreator
	public Metric(@JsonProperty("metricType") MetricType metricType,
						  @JsonProperty("targetValue") double targetValue,
						  @JsonProperty("targetValueType") TargetValueType targetValueType) {
		this.metricType = metricType;
		this.targetValue = targetValue;
		this.targetValueType = targetValueType;
	}

	public MetricType getMetricType() {
		return metricType;
	}

	public static Metric negate(Metric metric){
		return null;
	}

	public void setMetricType(MetricType metricType) {
		this.metricType = metricType;
	}

	public double getTargetValue() {
		return targetValue;
	}

	public void setTargetValue(double targetValue) {
		this.targetValue = targetValue;
	}

	public TargetValueType getTargetValueType() {
		return targetValueType;
	}

	public void setTargetValueType(TargetValueType targetValueType) {
		this.targetValueType = targetValueType;
	}
}
