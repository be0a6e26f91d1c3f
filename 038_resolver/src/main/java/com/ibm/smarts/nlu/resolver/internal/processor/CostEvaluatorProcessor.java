/*
 * Computes a resolution's cost as a weighted mix of its match confidence with its processing rules
 * and lexical distance, overwriting any cost set earlier. The four partial-match rules are left
 * out of the rule sum and instead scale the lexical distance. So the rules and distance must
 * already be stored on the resolution by other processors before this runs.
 */
package com.ibm.smarts.nlu.resolver.internal.processor;

import com.ibm.smarts.nlu.resolver.internal.resolver.ResolutionContext;
import com.ibm.smarts.nlu.resolver.internal.utils.Pair;
import com.ibm.smarts.nlu.resolver.resolution.entity.EntityResolution;

/**
 * Calculates and sets the cost of a given EntityResolution
 */
public class CostEvaluatorProcessor implements IProcessor {

    private static final double MATCH_CONFIDENCE_WEIGHT = 0.25;

    private static final double LEXICAL_COST = 1.0;

    @Override public Pair<ResolutionContext, EntityResolution> apply(
        final Pair<ResolutionContext, EntityResolution> pair) {

        EntityResolution entityResolution = pair.getRight();

        // Sums the cost of every other rule, e.g. NER_CONFORMANCE adds 8.0 and PART_CONCEPT_MATCH
        // adds 4.0; a resolution with no such rules gets 0.0.
        double rulesCost = entityResolution.getApplicableRules().stream()
            .filter(rule -> !(rule.equals(ProcessingRules.PART_LEXICAL_MATCH) ||
                rule.equals(ProcessingRules.PART_LEMMA_MATCH) ||
                rule.equals(ProcessingRules.PART_LEXICAL_DATASET_FIELD_MATCH) ||
                rule.equals(ProcessingRules.PART_LEXICAL_AGGREGATOR_FIELD_MATCH) ))
            .map(ProcessingRules::getCost).reduce(0.0, (c1, c2) -> c1 + c2);

        double confidenceCost = 1.0 - entityResolution.getMatchConfidence();

        /**
         * normalize the combined cost
         * The maximum cost is the sum of the maximum rule cost of each group,
         * plus one for the lexical cost.
         */
        double maxCost = ProcessingRules.getMaxCost() + 1;

        // The distance is scaled by the cost of the first partial rule found in this order:
        // dataset field, aggregator field, lemma, lexical. With none of them the distance is
        // ignored.
        double lexicalCost = entityResolution.getLexicalDistance();

        /**
         * Perform post-processing for lexical cost, to weigh exact match over
         * approximate matches
         */
        if (entityResolution.getApplicableRules().contains(ProcessingRules.PART_LEXICAL_DATASET_FIELD_MATCH)) {
            lexicalCost = lexicalCost * ProcessingRules.PART_LEXICAL_DATASET_FIELD_MATCH.getCost();
            // For dataset-field matches, the confidence term can only shrink, down to the scaled
            // distance.
            confidenceCost = Math.min(lexicalCost, confidenceCost);
        } else if (entityResolution.getApplicableRules().contains(ProcessingRules.PART_LEXICAL_AGGREGATOR_FIELD_MATCH)) {
            lexicalCost = lexicalCost * ProcessingRules.PART_LEXICAL_AGGREGATOR_FIELD_MATCH.getCost();
        } else if (entityResolution.getApplicableRules().contains(ProcessingRules.PART_LEMMA_MATCH)) {
            lexicalCost = lexicalCost * ProcessingRules.PART_LEMMA_MATCH.getCost();
        } else if (entityResolution.getApplicableRules().contains(ProcessingRules.PART_LEXICAL_MATCH)) {
            lexicalCost = lexicalCost * ProcessingRules.PART_LEXICAL_MATCH.getCost();
        } else {
            lexicalCost = 0.0;
        }

        // Example: confidence 0.8, distance 0.5 and only PART_LEXICAL_MATCH gives 0.2*0.25 + (0 +
        // 1.0)/13*0.75 ≈ 0.108, where 13 is getMaxCost() of 12 plus one.
        double cost = (confidenceCost * MATCH_CONFIDENCE_WEIGHT) +
            ((rulesCost + (lexicalCost)) / maxCost) * (1 - MATCH_CONFIDENCE_WEIGHT);

        entityResolution.setCost(cost);

        return pair;
    }
}
