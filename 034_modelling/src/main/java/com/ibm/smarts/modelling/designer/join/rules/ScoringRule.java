/*
 * Contract for a rule that scores a pair of columns, plus a helper that records each score.
 */
package com.ibm.smarts.modelling.designer.join.rules;

import com.ibm.smarts.schema.ColumnInfo;

import java.util.List;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;

public interface ScoringRule {
    public double getScore();

    public double score(ColumnInfo column1, ColumnInfo column2, List<Pair<String, Double>> scoringLog);

    public default String getDescription() {
        return this.getClass().getSimpleName();
    }

    /**
     * Appends (description, score) only when a log is given, and returns the score so rules can
     * return the call's result directly.
     */
    public static double logScore(double score, String description, List<Pair<String, Double>> scoringLog) {
        if (scoringLog != null) {
            scoringLog.add(new ImmutablePair<String, Double>(description, score));
        }
        return score;
    }
}
