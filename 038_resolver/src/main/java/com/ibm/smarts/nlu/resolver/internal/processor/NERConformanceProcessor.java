/*
 * Adds NER_CONFORMANCE, the largest rule cost at 8.0, when the kind of match contradicts the
 * entity's recognized type. That means a column entity matched to a data value with confidence
 * under 0.9, or a filter entity matched by anything other than a data value or a full match. Other
 * entity types are left alone.
 */
package com.ibm.smarts.nlu.resolver.internal.processor;

import com.ibm.smarts.nlu.resolver.internal.resolver.ResolutionContext;
import com.ibm.smarts.nlu.resolver.internal.utils.Pair;
import com.ibm.smarts.nlu.resolver.resolution.entity.EntityResolution;
import com.ibm.smarts.nlu.resolver.resolution.entity.EntityType;
import com.ibm.smarts.nlu.resolver.resolution.entity.ResolverEntity;
import com.ibm.smarts.schema.MatchReason;

/**
 * Processor class to enforce NER conformance of the entity resolution
 */
public class NERConformanceProcessor implements IProcessor {

    /**
     * Example: a column entity matched as a data value with confidence 0.85 gets the rule; at 0.9
     * or above it does not.
     */
    private static final double COLUMN_OVERRIDE_THRESHOLD = 0.9;

    @Override
    public Pair<ResolutionContext, EntityResolution> apply(
        Pair<ResolutionContext, EntityResolution> pair) {

        EntityResolution entityResolution = pair.getRight();
        ResolverEntity entity = entityResolution.getNluEntity();
        MatchReason reason = entityResolution.getMatchReason();
        double confidence = entityResolution.getMatchConfidence();

        if (entity.getType().equals(EntityType.COLUMN)) {
            // a column resolved to a data value only violates conformance below the confidence threshold
            if (reason.equals(MatchReason.DATA_VALUE) && confidence < COLUMN_OVERRIDE_THRESHOLD) {
                entityResolution.addRule(ProcessingRules.NER_CONFORMANCE);
            }
        } else if (entity.getType().equals(EntityType.FILTER)) {
            // Data-value and full matches are the only ones that conform for a filter.
            if (!reason.equals(MatchReason.DATA_VALUE)
                && !entityResolution.getMatchReason().equals(MatchReason.FULL)) {
                entityResolution.addRule(ProcessingRules.NER_CONFORMANCE);
            }
        }

        return pair;
    }
}
