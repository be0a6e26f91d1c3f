/*
 * Converts a DefaultAggregateType property value into the default aggregation of a SemanticInfo.
 * The value is first parsed as a RegularAggregateType, and five of its cases map directly to
 * AggregationType constants, with TOTAL becoming SUM. Any other case is parsed again directly as
 * an AggregationType, falling back to NONE with a warning. A null value leaves the target
 * unchanged.
 */
package com.ibm.smarts.ca.upgrade.analytics.migrator;

import com.ibm.bi.platform.moser.common.generated.analytics.FeatureProperty;
import com.ibm.bi.platform.moser.common.generated.metadata.RegularAggregateType;
import com.ibm.smarts.schema.AggregationType;
import com.ibm.smarts.schema.SemanticInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Migrate the column defaultAggregateType featureProperty to the default aggregation of the SemanticInfo.
 */
public class DefaultAggregateTypeMigrator implements FeaturePropertyMigrator<SemanticInfo> {
    private static final Logger LOGGER = LoggerFactory.getLogger(DefaultAggregateTypeMigrator.class);

    @Override
    public void migrate(FeatureProperty property, SemanticInfo target) {
        if (!DEFAULT_AGGREGATE_TYPE.equals(property.getName())) {
            throw new IllegalArgumentException("unexpected property " + property.getName());
        }

        String defaultAggregateType = property.getValue();
        if (null != defaultAggregateType) {

            // Only the fallback parse below sits inside a try block, so any exception from this
            // parse is not caught here and reaches the caller.
            RegularAggregateType regularType = RegularAggregateType.fromValue(defaultAggregateType);
            AggregationType aggregationType;
            switch (regularType) {
                case AVERAGE: aggregationType = AggregationType.AVERAGE;
                    break;
                case TOTAL: aggregationType = AggregationType.SUM;
                    break;
                case COUNT: aggregationType = AggregationType.COUNT;
                    break;
                case COUNT_DISTINCT: aggregationType = AggregationType.COUNT_DISTINCT;
                    break;
                case NONE: aggregationType = AggregationType.NONE;
                    break;
                // Regular types without a direct case arrive here. The raw string, not the enum
                // constant, is passed to AggregationType.fromValue, so it succeeds only when that
                // string is itself a valid AggregationType value.
                default:
                    try {
                        aggregationType = AggregationType.fromValue(defaultAggregateType);
                    } catch ( IllegalArgumentException e) {
                        LOGGER.warn("unrecognized " + DEFAULT_AGGREGATE_TYPE + " value " + defaultAggregateType, e);
                        aggregationType = AggregationType.NONE;
                    }
                    break;
            }
            target.setDefaultAggregation(aggregationType);
        }
    }
}
