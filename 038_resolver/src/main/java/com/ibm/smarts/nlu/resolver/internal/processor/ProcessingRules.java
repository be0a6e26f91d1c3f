/*
 * Lists each scoring rule with its group and cost. Resolutions accumulate rules, and
 * CostEvaluatorProcessor sums their costs and divides by a bound built from getMaxCost. Lower cost
 * marks a better match, so a full lexical match is free and a partial concept match is the most
 * costly match type.
 */
package com.ibm.smarts.nlu.resolver.internal.processor;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * A collection of all processing rules to be applied for resolution
 */
public enum ProcessingRules {
    NER_CONFORMANCE(RuleGroup.CONFORMANCE, 8.0),
    FULL_LEXICAL_MATCH(RuleGroup.MATCH_TYPE, 0.0),
    PART_LEXICAL_DATASET_FIELD_MATCH(RuleGroup.MATCH_TYPE, 1.0),
    PART_LEXICAL_AGGREGATOR_FIELD_MATCH(RuleGroup.MATCH_TYPE, 1.0),
    PART_LEXICAL_MATCH(RuleGroup.MATCH_TYPE, 2.0),
    PART_LEMMA_MATCH(RuleGroup.MATCH_TYPE, 3.0),
    FULL_CONCEPT_MATCH(RuleGroup.MATCH_TYPE, 1.0),
    PART_CONCEPT_MATCH(RuleGroup.MATCH_TYPE, 4.0);

    private double cost;
    private RuleGroup group;

    ProcessingRules(RuleGroup group, double cost) {
        this.cost = cost;
        this.group = group;
    }

    public double getCost() {
        return cost;
    }

    public RuleGroup getGroup() {
        return group;
    }

    // The sum of the maximum cost of each rule group
    public static double getMaxCost() {
        // Recomputed on every call. With the current values the maxima are 8.0 for CONFORMANCE and
        // 4.0 for MATCH_TYPE, giving 12.0; raising a rule above its group's maximum changes every
        // normalized cost.
        Map<RuleGroup, List<ProcessingRules>> ruleGroupMap = Arrays.stream(ProcessingRules.values())
                .collect(Collectors.groupingBy(ProcessingRules::getGroup));

        return ruleGroupMap.values().stream()
                .map(ruleList -> ruleList.stream().map(ProcessingRules::getCost)
                        .max(Comparator.comparingDouble(c -> c))).filter(Optional::isPresent).map(Optional::get)
                .reduce(0.0, Double::sum);
    }
}
