/*
 * Holds one goal request: a Metric giving the direction and size of the wanted change in the
 * target, a performance metric type, and the data row the search starts from.
 */
package com.ibm.smarts.prescriptive.recommender.api;

import com.ibm.smarts.model.value.Value;

import java.util.List;

public class GoalSpecifications {

    private Metric metric;
    private PerformanceMetricType perfMetricType;
    /**
     * Indexed by data column; the recommender reads the target and each feature from it by column
     * index.
     */
    private List<Value> targetRow;

    public GoalSpecifications(Metric metric, PerformanceMetricType perfMetricType, List<Value> targetRow) {
        super();
        this.metric = metric;
        this.perfMetricType = perfMetricType;
        this.targetRow = targetRow;
    }

    public Metric getMetric() {
        return metric;
    }

    public PerformanceMetricType getPerformanceMetricType() {
        return perfMetricType;
    }

    public List<Value> getTargetRow() {
        return targetRow;
    }
}
