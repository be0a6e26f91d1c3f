package com.ibm.smarts.schema.util;

import com.ibm.smarts.model.stats.StatisticsFactory;
import com.ibm.smarts.model.value.Value;
import com.ibm.smarts.schema.ColumnInfo;
import com.ibm.smarts.schema.Statistic;
import com.ibm.smarts.schema.StatisticType;

import java.util.List;

/**
 * Utility for statistics objects in SmarTS
 */
public class StatisticsUtil {

    /**
     * private constructor for StatisticsUtil
     */
    private StatisticsUtil() {

    }

    /**
     * Get statistic value of given type
     * @param columnInfo the columnInfo to get the statistic values from
     * @param statType the type of the statistic
     * @return the statistic value or <code>null</code>,
     * if there is no value of the given type
     */
    public static Value getStatisticValue(final ColumnInfo columnInfo, final StatisticType statType) {
        // The first statistic of the type wins. Reference comparison is correct here only because
        // StatisticType is compared as an enum constant.
        final Statistic stat = columnInfo.getStatistics().stream()
                .filter(s -> s.getType() == statType)
                .findFirst()
                .orElse(null);
        if (stat != null) {
            return stat.getValue();
        } else {
            return null;
        }
    }

    /**
     * Set the maximum value in the given column instance.
     * If the maximum value has been set before all info about
     * previous maximum is lost.
     * @param columnInfo The column the new maximum is set for
     * @param maxValue the new maximum value
     */
    public static void setMaxValue(final ColumnInfo columnInfo, final Value maxValue) {
        boolean found = false;
        final List<Statistic> stats = columnInfo.getStatistics();
        // Only the first MAX_VALUE entry is updated, and the loop stops there. Any later
        // duplicates keep their old values.
        for (int i = 0; i < stats.size() && !found; i++) {
            final Statistic stat = stats.get(i);
            if (stat.getType() == StatisticType.MAX_VALUE) {
                stat.setValue(maxValue);
                found = true;
            }
        }

        if (!found) {
            // A new statistic is appended only when none of the type exists, so repeated calls
            // never grow the list.
            stats.add(StatisticsFactory.createMaxValue(maxValue));
        }
    }

    /**
     * Set the minimum value in the given column instance.
     * If the minimum value has been set before all info about
     * previous minimum is lost.
     * @param columnInfo The column the new minimum is set for
     * @param minValue the new minimum value
     */
    public static void setMinValue(final ColumnInfo columnInfo, final Value minValue) {
        boolean found = false;
        final List<Statistic> stats = columnInfo.getStatistics();
        // This mirrors setMaxValue: the first MIN_VALUE entry is overwritten in place, otherwise
        // one is appended.
        for (int i = 0; i < stats.size() && !found; i++) {
            final Statistic stat = stats.get(i);
            if (stat.getType() == StatisticType.MIN_VALUE) {
                stat.setValue(minValue);
                found = true;
            }
        }

        if (!found) {
            stats.add(StatisticsFactory.createMinValue(minValue));
        }
    }
}
