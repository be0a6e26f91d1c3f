/*
 * Describes one topic in a scope: an id, a confidence, a primary flag, an optional top/bottom
 * filter and modifier, and an aggregation type. The aggregation type also has an override flag,
 * which decides whether getAggregationTypeOverride reports it. Equality and hashing cover all
 * seven fields.
 */
package com.ibm.smarts.content.recommender.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ibm.smarts.common.modifiers.Modifier;
import com.ibm.smarts.common.modifiers.TopBottomFilter;
import com.ibm.smarts.schema.AggregationType;

public class TopicScope {
	
	private String id;
	
    private double confidence;

    private boolean isPrimary;

    private TopBottomFilter filter;

    private Modifier modifier;

    private AggregationType aggregationType;

    /**
     * Records whether the aggregation type counts as an override; it starts false, so a new topic
     * reports no override.
     */
    private boolean hasAggregationOverride = false;

    public TopicScope(final String id) {
    	this.id = id;
	}

	public TopicScope(final String id, final double confidence) {
    	this.id = id;
        this.confidence = confidence;
    }

    public TopicScope(final String id, final double confidence, final boolean isPrimary) {
    	this.id = id;
        this.confidence = confidence;
        this.isPrimary = isPrimary;
    }

    /**
     * Jackson uses this constructor when reading JSON. The aggregation type and its override flag
     * are not among its properties, so they keep their defaults of null and false.
     */
    @JsonCreator
    public TopicScope(@JsonProperty("id") String id,
                      @JsonProperty("confidence")  double confidence,
                      @JsonProperty("isPrimary")  boolean isPrimary,
                      @JsonProperty("filter") TopBottomFilter filter,
                      @JsonProperty("modifier") Modifier modifier) {
    	this(id, confidence, isPrimary);
        this.filter = filter;
        this.modifier = modifier;
    }

    public String getId() {
		return id;
	}
    
    public double getConfidence() {
        return confidence;
    }

    public boolean isPrimary() {
        return isPrimary;
    }

	public void setPrimary(boolean primary) {
		isPrimary = primary;
	}

    public TopBottomFilter getFilter() { return filter; }

    public Modifier getModifier() { return modifier; }

    /**
     * This one-argument form always marks the value as an override, even when it is null.
     */
    public void setAggregationType(AggregationType aggregationType) {
        this.aggregationType = aggregationType;
        this.hasAggregationOverride = true;
    }

    /**
     * Lets a caller store a type without marking it as an override. For example,
     * setAggregationType(t, false) makes getAggregationType return t while
     * getAggregationTypeOverride returns null.
     */
    public void setAggregationType(AggregationType aggregationType, boolean isAggregationOverride) {
        this.aggregationType = aggregationType;
        this.hasAggregationOverride = isAggregationOverride;
    }

    public AggregationType getAggregationType() {
        return aggregationType;
    }

    /**
     * Reports the stored type only when it was set as an override, and null otherwise.
     */
    public AggregationType getAggregationTypeOverride() {
        if (this.hasAggregationOverride) {
            return this.aggregationType;
        }
        return null;
    }

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Uses getClass instead of instanceof, so a subclass instance never equals a TopicScope.
		if (getClass() != obj.getClass())
			return false;
		TopicScope other = (TopicScope) obj;
		if (aggregationType != other.aggregationType)
			return false;
		// Comparing raw bits makes NaN equal to NaN and 0.0 unequal to -0.0, matching
		// Double.equals.
		if (Double.doubleToLongBits(confidence) != Double.doubleToLongBits(other.confidence))
			return false;
		if (filter == null) {
			if (other.filter != null)
				return false;
		} else if (!filter.equals(other.filter))
			return false;
		if (hasAggregationOverride != other.hasAggregationOverride)
			return false;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		if (isPrimary != other.isPrimary)
			return false;
		// aggregationType and modifier are both compared with != rather than equals.
		if (modifier != other.modifier)
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((aggregationType == null) ? 0 : aggregationType.hashCode());
		long temp;
		temp = Double.doubleToLongBits(confidence);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		result = prime * result + ((filter == null) ? 0 : filter.hashCode());
		// 1231 and 1237 are the values Boolean.hashCode gives for true and false.
		result = prime * result + (hasAggregationOverride ? 1231 : 1237);
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		result = prime * result + (isPrimary ? 1231 : 1237);
		result = prime * result + ((modifier == null) ? 0 : modifier.hashCode());
		return result;
	}

	@Override
	public String toString() {
		// Falls back to Object.toString, which prints the class name and hash code, not the
		// fields.
		return super.toString();
	}
}
