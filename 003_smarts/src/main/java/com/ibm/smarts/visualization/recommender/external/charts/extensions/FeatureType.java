/*
 * Labels column roles, each carrying an index that follows declaration order.
 */
package com.ibm.smarts.visualization.recommender.external.charts.extensions;

public enum FeatureType {
    /**
     * classifyColumns never assigns PLANNED; only ClusteredColumn's target check does.
     */
    ENTITY(0), MEASURE(1), MIXED(2), PLANNED(3);

    private final int index;

    FeatureType(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

}
