/*
 * Translates the resolution's match reason into one match-type processing rule, whose cost
 * CostEvaluatorProcessor later uses. Reasons not listed add no rule.
 */
package com.ibm.smarts.nlu.resolver.internal.processor;

import com.ibm.smarts.nlu.resolver.internal.resolver.ResolutionContext;
import com.ibm.smarts.nlu.resolver.internal.utils.Pair;
import com.ibm.smarts.nlu.resolver.resolution.entity.EntityResolution;
import com.ibm.smarts.schema.MatchReason;

/**
 * Processor class for matchType
 */
public class MatchTypeProcessor implements IProcessor {
    @Override
    public Pair<ResolutionContext, EntityResolution> apply(Pair<ResolutionContext, EntityResolution> pair) {

        EntityResolution entityResolution = pair.getRight();

        MatchReason reason = entityResolution.getMatchReason();
        switch (reason) {
            case FULL:
                entityResolution.addRule(ProcessingRules.FULL_LEXICAL_MATCH);
                break;
            case FULL_MULTIPLE_CONCEPT:
                entityResolution.addRule(ProcessingRules.FULL_CONCEPT_MATCH);
                break;
            case SINGLE_CONCEPT:
            // Single and partial concept matches share one rule and one cost.
            case PARTIAL_CONCEPT:
                entityResolution.addRule(ProcessingRules.PART_CONCEPT_MATCH);
                break;
            case PARTIAL_NAME:
                // LexicalMatchProcessor removes this rule and PART_LEMMA_MATCH when the dataset
                // name plus column name covers the entity text, which only has effect once they
                // were added here.
                entityResolution.addRule(ProcessingRules.PART_LEXICAL_MATCH);
                break;
            case PARTIAL_LEMMA:
                entityResolution.addRule(ProcessingRules.PART_LEMMA_MATCH);
                break;
            default:
                break;
        }

        return pair;
    }


}
