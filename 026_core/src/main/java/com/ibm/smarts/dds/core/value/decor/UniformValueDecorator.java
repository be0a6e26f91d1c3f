/*
 * Decides whether a column's values all share one printed length. Numeric columns are judged from
 * the lengths of their MIN_VALUE and MAX_VALUE statistics, string columns from their stored
 * samples, and any other type yields false.
 */
package com.ibm.smarts.dds.core.value.decor;

import com.ibm.smarts.model.datatype.DataType;
import com.ibm.smarts.schema.ColumnInfo;
import com.ibm.smarts.schema.Statistic;
import com.ibm.smarts.schema.StatisticType;

import java.util.function.Function;

public class UniformValueDecorator {

    private UniformValueDecorator() {}

    public static boolean evaluateUniformValues(final ColumnInfo column) {
        DataType dt = column.getDataType();
        if (dt.isNumeric())
            return evaluateUniformNumericValues(column);
        else if (dt.isString())
            return evaluateUniformStringValues(column);
        return false;
    }

    /**
     * Null and empty samples are skipped, so a column with no non-empty samples counts as uniform;
     * for example "AB", "", "CD" gives true, while "A", "BC" gives false.
     */
    private static boolean evaluateUniformStringValues(final ColumnInfo column) {
        int len = -1;
        for (String sample : column.getSamples()) {
            if (sample == null || sample.length() == 0) {
                continue;
            } else if (len == -1) {
                len = sample.length();
            } else if (len != sample.length()) {
                return false;
            }
        }
        return true;
    }

    private static boolean evaluateUniformNumericValues(final ColumnInfo column) {
        // See if we can quickly reject based on min and max values.
        Function<StatisticType, Statistic> statistic = t -> column.getStatistics().stream()
                .filter( s -> s.getType() == t)
                .findFirst()
                .orElse(null);
        // Takes the first statistic of each type; if either bound is missing or holds a null
        // value, the column is not treated as uniform.
        Statistic minValue = statistic.apply(StatisticType.MIN_VALUE);
        Statistic maxValue = statistic.apply(StatisticType.MAX_VALUE);
        if (minValue == null || maxValue == null
                || minValue.getValue() == null
                || maxValue.getValue() == null
                || minValue.getValue().isNull()
                || maxValue.getValue().isNull()) {
            return false;
        }

        // Only the two bounds are compared: min 100 and max 999 give lengths 3 and 3, so true,
        // while min 5 and max 12 give false.
        final int minLen = minValue.getValue().stringValue().length();
        final int maxLen = maxValue.getValue().stringValue().length();
        return (minLen == maxLen);
    }

}
