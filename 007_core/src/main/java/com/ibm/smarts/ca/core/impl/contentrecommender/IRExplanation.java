/*
 * Holds one explanation result, made of a type, a list of items and a confidence score, and
 * converts it to and from JSON through CommonJAXBHelper. Jackson builds instances through the
 * annotated constructor. equals and hashCode both use all three fields, so two explanations with
 * the same values compare equal and hash alike. fromJSON logs a parse failure and returns null
 * instead of throwing.
 */
package com.ibm.smarts.ca.core.impl.contentrecommender;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ibm.smarts.common.util.CommonJAXBHelper;
import com.ibm.smarts.core.exceptions.json.JsonDeserializeException;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IRExplanation {

    private static final Logger LOGGER = LoggerFactory.getLogger(IRExplanation.class);

    /**
     * These fields are package-private, so other classes in this package can read and write them
     * without the accessors.
     */
    ExplanationType explanationType;
    List<IRExplanationItem> explanationItems;
    double confidence;

	/**
	 * Jackson calls this constructor when reading JSON and matches each parameter to the named
	 * property.
	 */
	@JsonCreator
	public IRExplanation(
			@JsonProperty("explanationType") ExplanationType explanationType,
			@JsonProperty("explanationItems") List<IRExplanationItem> explanationItems,
			@JsonProperty("confidence") double confidence) {
		super();
		this.explanationType = explanationType;
		this.explanationItems = explanationItems;
		this.confidence = confidence;
	}

	public double getConfidence() {
		return confidence;
	}

	public void setConfidence(double confidence) {
		this.confidence = confidence;
	}

	public ExplanationType getExplanationType() {
        return explanationType;
    }

    public void setExplanationType(ExplanationType explanationType) {
        this.explanationType = explanationType;
    }

    public List<IRExplanationItem> getExplanationItems() {
        return explanationItems;
    }

    public void setExplanationItems(List<IRExplanationItem> explanationItems) {
        this.explanationItems = explanationItems;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        long temp;
        // The 64-bit pattern is folded to 32 bits by XOR of its two halves. For confidence 1.0 the
        // bits are 0x3FF0000000000000, so the folded value is 0x3FF00000.
        temp = Double.doubleToLongBits(confidence);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        result = prime * result + ((explanationItems == null) ? 0 : explanationItems.hashCode());
        result = prime * result + ((explanationType == null) ? 0 : explanationType.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        IRExplanation other = (IRExplanation) obj;
        // Comparing bit patterns makes NaN equal to NaN and 0.0 unequal to -0.0, which keeps
        // equals consistent with hashCode.
        if (Double.doubleToLongBits(confidence) != Double.doubleToLongBits(other.confidence))
            return false;
        if (explanationItems == null) {
            if (other.explanationItems != null)
                return false;
        } else if (!explanationItems.equals(other.explanationItems))
            return false;
        if (explanationType != other.explanationType)
            return false;
        return true;
    }

    public String toJSON() {
        return CommonJAXBHelper.marshalToJSON(this, true);
    }

    /**
     * Returns null after logging when the helper throws JsonDeserializeException, so callers must
     * check the result before using it.
     */
    public static IRExplanation fromJSON(String json) {
        try {
            return CommonJAXBHelper.unmarshalFromJSON(IRExplanation.class, json);
        } catch (JsonDeserializeException e) {
            LOGGER.error("Error parsing IRExplainComparison", e);
            return null;
        }
    }

}
