package com.ibm.smarts.ca.upgrade.analytics.migrator;

import com.ibm.bi.platform.moser.common.generated.analytics.FeatureProperty;

/**
 * Interface for interacting with migrating FeatureProperty entries that correspond to non-runtime items.
 *
 * This interface has one method {@see migrate(featureProperty, target)} which inspects the featureProperty name and copies the value
 * potentially to a field within the provided target.
 */
@FunctionalInterface
public interface FeaturePropertyMigrator<T> {
    /**
     * Alias for concepts feature property
     */
    String CONCEPT = "Concept";
    /**
     * Alias for the literal string representation of the covered text field
     */
    String COVERED_TEXT = "CoveredText";
    /**
     * Alias for lemma feature property
     */
    String LEMMA = "Lemma";
    /**
     * Alias for DefaultAggregateType feature property
     */
    String DEFAULT_AGGREGATE_TYPE = "DefaultAggregateType";
    /**
     * Alias for column usage representation
     */
    String USAGE = "Usage";
    /**
     * Alias for column statistics feature property.
     */
    String STATISTICS = "Statistics";

    /**
     * Property name for data type; no migrator in these files checks for it.
     */
    String DATA_TYPE = "DataType";

    /**
     * Inspect feature property name and subsequently update the value in the target as appropriate.
     *
     * @param property the feature property dto
     * @param target reference to the target variable to set the value within.
     */
    void migrate(FeatureProperty property, T target);
}
