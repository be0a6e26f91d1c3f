/*
 * Describes a change in a value: its direction, an amount, and whether that amount is an absolute
 * count or a percent. Jackson builds it through the annotated constructor, and toJSON and fromJSON
 * round-trip it through the shared JSON helper.
 */
package com.ibm.smarts.prescriptive.recommender.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ibm.smarts.common.util.CommonJAXBHelper;
import com.ibm.smarts.core.exceptions.json.JsonDeserializeException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Metric {

	private MetricType metricType;
	/**
	 * When the issuer builds a Metric this is a non-negative difference, with the direction
	 * carried by metricType; in a goal it is the requested amount, read as a count or a percent.
	 */
	private double targetValue;
	private TargetValueType targetValueType;
	private static final Logger LOGGER = LoggerFactory.getLogger(Metric.class);

	@JsonCreator
	public Metric(@JsonProperty("metricType") MetricType metricType, @JsonProperty("targetValue") double targetValue, @JsonProperty("targetValueType") TargetValueType targetValueType) {
		super();
		this.metricType = metricType;
		this.targetValue = targetValue;
		this.targetValueType = targetValueType;
	}

	public MetricType getMetricType() {
		return metricType;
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

	public String toJSON() {
		return CommonJAXBHelper.marshalToJSON(this, true);
	}
	
    /**
     * Logs the parse error and returns null instead of throwing, so callers must check for null.
     */
    public static Metric fromJSON(String json) {
        try {
            return CommonJAXBHelper.unmarshalFromJSON(Metric.class, json);
        } catch(JsonDeserializeException e) {
            LOGGER.error("Error parsing Metric",e);
            return null;
        }
    }

}
