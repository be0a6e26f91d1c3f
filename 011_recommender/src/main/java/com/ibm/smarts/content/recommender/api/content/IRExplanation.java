/*
 * Records why a target field was matched: an explanation type, a list of explanation items and a
 * confidence value. It converts itself to and from JSON through CommonJAXBHelper. Jackson builds
 * it through the annotated constructor, and the item list is kept by reference, not copied. equals
 * and hashCode cover all four fields. fromJSON logs a parse failure and returns null instead of
 * throwing, so callers must check the result.
 */
package com.ibm.smarts.content.recommender.api.content;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ibm.smarts.common.util.CommonJAXBHelper;
import com.ibm.smarts.content.recommender.internal.pipeline.explain.ExplanationType;
import com.ibm.smarts.core.exceptions.json.JsonDeserializeException;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IRExplanation {
    /**
     * Used only by fromJSON to report parse failures.
     */
    private final static Logger LOGGER = LoggerFactory.getLogger(IRExplanation.class);
    //target field id
    String targetField;
    ExplanationType explanationType;
    List<IRExplanationItem> explanationItems;
    double confidence;

    @JsonCreator
    public IRExplanation(@JsonProperty("targetField") String targetField,
                         @JsonProperty("explanationType") ExplanationType explanationType,
                         @JsonProperty("explanationItems") List<IRExplanationItem> explanationItems,
                         @JsonProperty("confidence") double confidence) {
        this.targetField = targetField;
        this.explanationType = explanationType;
        // Keeps the caller's list itself; later changes through that list show up in this
        // explanation.
        this.explanationItems = explanationItems;
        this.confidence = confidence;
    }

    public String getTargetField() {
        return targetField;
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
        // Combines the fields with the multiply-by-31 scheme; confidence is folded from 64 bits to
        // 32 by XOR of its halves, e.g. 1.0 has bits 0x3FF0000000000000, which gives 0x3FF00000;
        // null fields add 0.
        final int prime = 31;
        int result = 1;
        long temp;
        temp = Double.doubleToLongBits(confidence);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        result = prime * result + ((explanationItems == null) ? 0 : explanationItems.hashCode());
        result = prime * result + ((explanationType == null) ? 0 : explanationType.hashCode());
        result = prime * result + ((targetField == null) ? 0 : targetField.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // A getClass check rather than instanceof, as the other content classes use, means an
        // instance of a subclass never equals a plain IRExplanation.
        if (getClass() != obj.getClass())
            return false;
        IRExplanation other = (IRExplanation) obj;
        // Comparing raw bits makes NaN equal to NaN and 0.0 differ from -0.0, matching how
        // hashCode folds the same bits.
        if (Double.doubleToLongBits(confidence) != Double.doubleToLongBits(other.confidence))
            return false;
        if (explanationItems == null) {
            if (other.explanationItems != null)
                return false;
        } else if (!explanationItems.equals(other.explanationItems))
            return false;
        // The explanation type is compared by reference.
        if (explanationType != other.explanationType)
            return false;
        if (targetField == null) {
            if (other.targetField != null)
                return false;
        } else if (!targetField.equals(other.targetField))
            return false;
        return true;
    }

    public String toJSON() {
        return CommonJAXBHelper.marshalToJSON(this, true);
    }
    
    /**
     * Only JsonDeserializeException is caught and turned into a logged error and a null result;
     * any other runtime exception from the helper reaches the caller.
     */
    public static IRExplanation fromJSON(String str) {
        try {
            return CommonJAXBHelper.unmarshalFromJSON(IRExplanation.class, str);
        } catch (JsonDeserializeException je) {
            LOGGER.error("Error parsing IRExplainComparison", je);
        }
        return null;        
    }
    
}
