/*
 * Reuses all of StackedArea's behaviour, changing only the reported name.
 */
package com.ibm.smarts.visualization.recommender.external.charts.extensions;

public class ClusteredLine extends StackedArea {


    private static final String CHART_NAME = "ClusteredLine";

    @Override
    public String getName() {
        return CHART_NAME;
    }

}
