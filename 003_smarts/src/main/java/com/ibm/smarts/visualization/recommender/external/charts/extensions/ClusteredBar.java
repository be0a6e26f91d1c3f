/*
 * Reuses all of ClusteredColumn's slot, binding and scoring behaviour, changing only the reported
 * name.
 */
package com.ibm.smarts.visualization.recommender.external.charts.extensions;

public class ClusteredBar extends ClusteredColumn {


    private static final String CHART_NAME = "ClusteredBar";

    @Override
    public String getName() {
        return CHART_NAME;
    }

}
