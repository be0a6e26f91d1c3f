/*
 * Requires two columns to share a data type and, for numeric types, to have overlapping min-max
 * ranges; it returns 0.1 when they do and -1.0 otherwise. The bounds come from each column's
 * statistics, and any -1.0 result makes ScoringDriver stop at this rule.
 */
package com.ibm.smarts.modelling.designer.join.rules;

import com.ibm.smarts.model.datatype.DataType;
import com.ibm.smarts.model.value.Value;
import com.ibm.smarts.model.value.ValueStatus;
import com.ibm.smarts.schema.ColumnInfo;
import com.ibm.smarts.schema.StatisticType;

import java.math.BigDecimal;
import java.util.List;

import org.apache.commons.lang3.tuple.Pair;

public class RestrictDataItemValuesOverlapping
implements ScoringRule {
    @Override
    public String getDescription() {
        return "Data items have overlapping values.";
    }

    @Override
    public double getScore() {
        return 0.1;
    }

    @Override
    public double score(ColumnInfo q1, ColumnInfo q2, List<Pair<String, Double>> scoringLog) {
        // Takes the first MIN_VALUE statistic whose value is non-null with status OK, or null if
        // there is none; the next three lines do the same for the other bounds.
        Value q1Min = q1.getStatistics().stream().filter(s -> StatisticType.MIN_VALUE.equals((Object)s.getType())).filter(s -> s.getValue() != null && s.getValue().getStatus().equals((Object)ValueStatus.OK)).map(s -> s.getValue()).findFirst().orElse(null);
        Value q1Max = q1.getStatistics().stream().filter(s -> StatisticType.MAX_VALUE.equals((Object)s.getType())).filter(s -> s.getValue() != null && s.getValue().getStatus().equals((Object)ValueStatus.OK)).map(s -> s.getValue()).findFirst().orElse(null);
        Value q2Min = q2.getStatistics().stream().filter(s -> StatisticType.MIN_VALUE.equals((Object)s.getType())).filter(s -> s.getValue() != null && s.getValue().getStatus().equals((Object)ValueStatus.OK)).map(s -> s.getValue()).findFirst().orElse(null);
        Value q2Max = q2.getStatistics().stream().filter(s -> StatisticType.MAX_VALUE.equals((Object)s.getType())).filter(s -> s.getValue() != null && s.getValue().getStatus().equals((Object)ValueStatus.OK)).map(s -> s.getValue()).findFirst().orElse(null);
        DataType q1DataType = q1.getDataType();
        DataType q2DataType = q2.getDataType();
        if (q1DataType == null || q2DataType == null) {
            return ScoringRule.logScore(-1.0, "One of the data items has unknown data type.", scoringLog);
        }
        // A column of string type may lack min and max, but a column of any other type needs both,
        // or the pair is rejected.
        if (!q1DataType.isString() && (q1Min == null || q1Max == null) || !q2DataType.isString() && (q2Min == null || q2Max == null)) {
            return ScoringRule.logScore(-1.0, "One of the data items has unknown statistics values.", scoringLog);
        }
        if (q1DataType.equals((Object)q2DataType)) {
            // Equal non-numeric types, such as two string columns, pass without any range check.
            if (!q1DataType.isNumeric()) {
                return ScoringRule.logScore(this.getScore(), this.getDescription(), scoringLog);
            }
            try {
                BigDecimal q1MinNumber = new BigDecimal(q1Min.stringValue());
                BigDecimal q1MaxNumber = new BigDecimal(q1Max.stringValue());
                BigDecimal q2MinNumber = new BigDecimal(q2Min.stringValue());
                BigDecimal q2MaxNumber = new BigDecimal(q2Max.stringValue());
                // Ranges overlap when the larger minimum is at most the smaller maximum. For
                // example, [1,10] and [5,20] give 5 <= 10 and score 0.1, while [1,3] and [5,9]
                // give 5 <= 3 and fall through to the "not overlapping" -1.0.
                if (Math.max(q1MinNumber.longValue(), q2MinNumber.longValue()) <= Math.min(q1MaxNumber.longValue(), q2MaxNumber.longValue())) {
                    return this.getScore();
                }
            }
            catch (NumberFormatException e) {
                // A bound whose string form is not a decimal number rejects the pair, with the
                // exception text as the log message.
                return ScoringRule.logScore(-1.0, e.toString(), scoringLog);
            }
        }
        // Also reached when the two data types differ.
        return ScoringRule.logScore(-1.0, "Data item values are not overlapping.", scoringLog);
    }
}
