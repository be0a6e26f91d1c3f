/*
 * Gives 0.1 when both columns have IDENTIFIER usage and 0.0 otherwise, logging which column is not
 * an identifier.
 */
package com.ibm.smarts.modelling.designer.join.rules;

import com.ibm.smarts.schema.ColumnInfo;
import com.ibm.smarts.schema.UsageType;

import java.util.List;

import org.apache.commons.lang3.tuple.Pair;

public class MatchIdentifier
implements ScoringRule {
    @Override
    public String getDescription() {
        return "Both data items are Identifier.";
    }

    @Override
    public double getScore() {
        return 0.1;
    }

    @Override
    public double score(ColumnInfo q1, ColumnInfo q2, List<Pair<String, Double>> scoringLog) {
        // q1's usage must not be null, since equals is called on it.
        UsageType q1Usage = q1.getUsage();
        UsageType q2Usage = q2.getUsage();
        if (q1Usage.equals((Object)UsageType.IDENTIFIER) && q2Usage.equals((Object)UsageType.IDENTIFIER)) {
            return ScoringRule.logScore(this.getScore(), this.getDescription(), scoringLog);
        }
        // When neither column is an identifier, only q1's id is named in the log.
        String msg = !q1Usage.equals((Object)UsageType.IDENTIFIER) ? q1.getId() : q2.getId();
        return ScoringRule.logScore(0.0, msg + " is not an Identifier.", scoringLog);
    }
}
