/*
 * Rejects a pair when neither column passes TempUtil.isPKFeature, and otherwise gives 0.1.
 */
package com.ibm.smarts.modelling.designer.join.rules;

import com.ibm.smarts.modelling.util.TempUtil;
import com.ibm.smarts.schema.ColumnInfo;

import java.util.List;

import org.apache.commons.lang3.tuple.Pair;

public class RestrictCardinality
implements ScoringRule {
    @Override
    public String getDescription() {
        return "At least one query item has One cardinality.";
    }

    @Override
    public double getScore() {
        return 0.1;
    }

    @Override
    public double score(ColumnInfo q1, ColumnInfo q2, List<Pair<String, Double>> scoringLog) {
        // The -1.0 result makes ScoringDriver stop after this rule, so rules listed later do not
        // run for this pair.
        if (!TempUtil.isPKFeature(q1) && !TempUtil.isPKFeature(q2)) {
            return ScoringRule.logScore(-1.0, "There is a many to many relationship between the two data items.", scoringLog);
        }
        return ScoringRule.logScore(this.getScore(), this.getDescription(), scoringLog);
    }
}
