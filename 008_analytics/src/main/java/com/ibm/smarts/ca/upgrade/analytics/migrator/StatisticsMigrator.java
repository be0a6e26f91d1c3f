/*
 * Turns a Statistics property into Statistic entries on a ColumnInfo; the property is a
 * comma-separated list of count, count distinct, max and min. migrate splits the value and picks
 * the column data type. It then runs the four helpers in that order, and each one reads its fixed
 * position and appends to the shared statistics list. Nothing is written when the value is null or
 * the column already holds statistics.
 */
package com.ibm.smarts.ca.upgrade.analytics.migrator;

import com.ibm.bi.platform.moser.common.generated.analytics.FeatureProperty;
import com.ibm.smarts.model.datatype.DataType;
import com.ibm.smarts.model.datatype.DataTypes;
import com.ibm.smarts.model.stats.StatisticsFactory;
import com.ibm.smarts.model.value.Value;
import com.ibm.smarts.schema.ColumnInfo;
import com.ibm.smarts.schema.Statistic;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Migrate the statistics featureProperty to the SMD model object appropriately.
 *
 * The values are expected as a comma separated list: count, count distinct, max, min.
 *
 */
public class StatisticsMigrator implements FeaturePropertyMigrator<ColumnInfo> {
    private static final Logger LOGGER = LoggerFactory.getLogger(StatisticsMigrator.class);

    public static final int COUNT_POSITION = 0;
    public static final int COUNT_DISTINCT_POSITION = 1;
    public static final int MAX_POSITION = 2;
    public static final int MIN_POSITION = 3;

    /**
     * Placeholder text that marks a position as having no statistic, treated the same as a null or
     * empty piece.
     */
    public static final String MISSING = "NA";

    @Override
    public void migrate(FeatureProperty property, ColumnInfo target) {
        if (!STATISTICS.equals(property.getName())) {
            throw new IllegalArgumentException("unexpected property " + property.getName());
        }

        String[] statsValues = null;
        if (null != property.getValue()) {
            statsValues = property.getValue().split(",");
        }
        if (null != statsValues) {
            List<Statistic> targetStatistics = target.getStatistics();
            DataType dataType = target.getDataType();
            // A column without a data type falls back to a string type of Integer.MAX_VALUE
            // length, so max and min still get a value to be assigned into.
            if (null == dataType) {
                dataType = DataTypes.getStringType(Integer.MAX_VALUE);
            }


            // can only migrate the runtime entry if there are no current statistics.
            if (targetStatistics.isEmpty()) {

                // Example: "120,NA,9,1" yields a count of 120, no distinct count, then max 9 and
                // min 1 in the column type. "120" alone yields only the count, because each helper
                // first checks that the array reaches its position.
                migrateCount(statsValues, targetStatistics);
                migrateCountDistinct(statsValues, targetStatistics);
                migrateMax(dataType, statsValues, targetStatistics);
                migrateMin(dataType, statsValues, targetStatistics);
            }
        }
    }

    private void migrateCount(String[] statsValues, List<Statistic> targetStatistics) {
        if (statsValues.length > COUNT_POSITION) {
            String countValue = statsValues[COUNT_POSITION];
            if (!isMissing(countValue)) {
                try {
                    // A count that is non-numeric or too large for a long is logged and skipped,
                    // so the later statistics are still migrated.
                    long count = Long.parseLong(countValue);
                    targetStatistics.add(StatisticsFactory.createCount(count));
                } catch (NumberFormatException e) {
                    LOGGER.warn("value for count statistic is not a long: " + countValue, e);
                }
            }
        }
    }

    private void migrateCountDistinct(String[] statsValues, List<Statistic> targetStatistics) {
        if (statsValues.length > COUNT_DISTINCT_POSITION) {
            String countDistinctValue = statsValues[COUNT_DISTINCT_POSITION];
            if (!isMissing(countDistinctValue)) {
                try {
                    long countDistinct = Long.parseLong(countDistinctValue);
                    targetStatistics.add(StatisticsFactory.createDistinctCount(countDistinct));
                } catch (NumberFormatException e) {
                    LOGGER.warn("value for count distinct statistic is not a long: " + countDistinctValue, e);
                }
            }
        }
    }

    private void migrateMax(DataType dataType, String[] statsValues, List<Statistic> targetStatistics) {
        if (statsValues.length > MAX_POSITION) {
            String maxValue = statsValues[MAX_POSITION];
            if (!isMissing(maxValue)) {
                // Unlike the counts, max and min are not parsed here. assignFrom converts the
                // string using the column data type, and any failure it raises is not caught in
                // this class.
                Value max = dataType.newValue();
                max.assignFrom(maxValue);
                targetStatistics.add(StatisticsFactory.createMaxValue(max));
            }
        }
    }

    private void migrateMin(DataType dataType, String[] statsValues, List<Statistic> targetStatistics) {
        if (statsValues.length > MIN_POSITION) {
            String minValue = statsValues[MIN_POSITION];
            if (!isMissing(minValue)) {
                Value min = dataType.newValue();
                min.assignFrom(minValue);
                targetStatistics.add(StatisticsFactory.createMinValue(min));
            }
        }
    }


    private boolean isMissing(String value) {
        return null == value || value.isEmpty() || MISSING.equals(value);
    }
}
