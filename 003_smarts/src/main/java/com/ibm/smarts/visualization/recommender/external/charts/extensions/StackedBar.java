/*
 * Reports the chart name "StackedBar" while inheriting all other behaviour from StackedColumn.
 */
package com.ibm.smarts.visualization.recommender.external.charts.extensions;

public class StackedBar extends StackedColumn {
    
    private static final String CHART_NAME = "StackedBar";

    @Override
    public String getName() {
        return CHART_NAME;
    }
}
