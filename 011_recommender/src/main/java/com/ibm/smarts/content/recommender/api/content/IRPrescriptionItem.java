package com.ibm.smarts.content.recommender.api.content;

import com.ibm.smarts.prescriptive.recommender.api.Metric;

/**
 * A column id paired with the metric computed for it.
 */
public class IRPrescriptionItem {
    private String columnId;
    private Metric metric;

    /**
     * Both values are stored as given; no null check.
     */
    public IRPrescriptionItem(String columnId, Metric metric) {
        this.columnId = columnId;
        this.metric = metric;
    }

    public String getColumnId() {
        return columnId;
    }

    public Metric getMetric() {
        return metric;
    }
}
