/*
 * Sums the results of an ordered list of rules over a column pair, stopping after the first rule
 * that returns -1.0 or less but still counting that rule's score. With the five default rules the
 * highest total is 0.4 + 0.1 + 0.1 + 0.1 = 0.7.
 */
package com.ibm.smarts.modelling.designer.join.rules;

import com.ibm.smarts.schema.ColumnInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.tuple.Pair;

public class ScoringDriver {
    private final List<ScoringRule> mRules;

    public ScoringDriver() {
        this.mRules = new ArrayList<>(Arrays.asList(new MatchDataItemName(), new RestrictDataItemName(), new MatchIdentifier(), new MatchAttributeConcept(), new MatchCategoryConcept()));
    }

    public ScoringDriver(ScoringRule ... rules) {
        // Copied into a new ArrayList so addRule can append to it; with no rules, score always
        // returns 0.0.
        this.mRules = new ArrayList<>(Arrays.asList(rules));
    }

    public ScoringDriver addRule(ScoringRule rule) {
        this.mRules.add(rule);
        return this;
    }

    public double score(ColumnInfo qi1, ColumnInfo qi2, List<Pair<String, Double>> detail) {
        double total = 0.0;
        for (ScoringRule rule : this.mRules) {
            double score = rule.score(qi1, qi2, detail);
            total += score;
            // A rule scoring -1.0 or less rejects the pair outright
            if (score <= -1.0) {
                break;
            }
        }
        return total;
    }
}
