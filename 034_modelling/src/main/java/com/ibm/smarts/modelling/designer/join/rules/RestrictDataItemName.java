/*
 * Rejects any column whose id matches one of a fixed set of case-insensitive regular expressions,
 * and otherwise adds nothing. The patterns are compiled once and shared by score and
 * isValidDataItemName.
 */
package com.ibm.smarts.modelling.designer.join.rules;

import com.ibm.smarts.schema.ColumnInfo;

import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang3.tuple.Pair;

public class RestrictDataItemName
implements ScoringRule {
    /**
     * Each pattern must match the whole id, so "ROW_ID" is rejected by the second one while
     * "customer_row_id" passes all four.
     */
    private static final String[] patterns = new String[]{"row.*?guid.*", "row.*?id.*", "row.*?key.*", "_row_id"};
    private static final Pattern[] CASE_INSENSITIVE_PATTERNS = new Pattern[patterns.length];

    @Override
    public String getDescription() {
        return "Data item names are allowed.";
    }

    @Override
    public double getScore() {
        return 0.0;
    }

    @Override
    public double score(ColumnInfo q1, ColumnInfo q2, List<Pair<String, Double>> scoringLog) {
        // For each pattern q1 is tested before q2, so the first pattern matched by either id
        // decides which id is logged with -1.0.
        for (Pattern p : CASE_INSENSITIVE_PATTERNS) {
            if (p.matcher(q1.getId()).matches()) {
                return ScoringRule.logScore(-1.0, q1.getId() + " is a prohibit name.", scoringLog);
            }
            if (!p.matcher(q2.getId()).matches()) continue;
            return ScoringRule.logScore(-1.0, q2.getId() + " is a prohibit name.", scoringLog);
        }
        return this.getScore();
    }

    public static boolean isValidDataItemName(String name) {
        for (Pattern p : CASE_INSENSITIVE_PATTERNS) {
            if (!p.matcher(name).matches()) continue;
            return false;
        }
        return true;
    }

    static {
        for (int i = 0; i < patterns.length; ++i) {
            // Flag 2 is Pattern.CASE_INSENSITIVE.
            RestrictDataItemName.CASE_INSENSITIVE_PATTERNS[i] = Pattern.compile(patterns[i], 2);
        }
    }
}
