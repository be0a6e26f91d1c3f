/*
 * Contract for per-column statistics: calculateStats writes stats onto a Column, and the getters
 * expose the distinct samples, group count and category index it produced.
 */
package com.ibm.smarts.dds.core.stats.strategy;

import com.ibm.smarts.dds.core.numerics.Column;

import java.util.List;
import java.util.Map;

/**
 * Statistics computations
 *
 */
public interface StatsStrategy {

    void calculateStats(Column column);

    List<Integer> getSampleDistinctValuesCount();

    List<String> getSampleDistinctValues();

    int getGroupCount();

    int getCategoryCount();

    Map<String, Integer> getCategoryIndex();

    boolean isNumeric();

}
