package com.ibm.smarts.content.recommender.api.content;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ibm.smarts.prescriptive.recommender.api.Metric;

import java.util.List;

/**
 * A prescription for one target column: the column changes to make, the expected result and
 * whether the goal is reached. Serialised into the prescription response with the JSON names the
 * content-recommender client reads (targetColumnId, prescriptionItems, metric, isGoalAchieved).
 */
public class IRPrescription {

    private final String targetColumnId;
    /**
     * Stored as given, not copied. It is null when the key is missing.
     */
    private final List<IRPrescriptionItem> prescriptionItems;
    private final Metric metric;
    /**
     * A primitive, so a missing "isGoalAchieved" key reads as false.
     */
    private final boolean isGoalAchieved;

    @JsonCreator
    public IRPrescription(@JsonProperty("targetColumnId") String targetColumnId,
                          @JsonProperty("prescriptionItems") List<IRPrescriptionItem> prescriptionItems,
                          @JsonProperty("metric") Metric metric,
                          @JsonProperty("isGoalAchieved") boolean isGoalAchieved) {
        this.targetColumnId = targetColumnId;
        this.prescriptionItems = prescriptionItems;
        this.metric = metric;
        this.isGoalAchieved = isGoalAchieved;
    }

    public String getTargetColumnId() {
        return targetColumnId;
    }

    /**
     * Returns the held list itself, so a caller's changes show in the prescription.
     */
    public List<IRPrescriptionItem> getPrescriptionItems() {
        return prescriptionItems;
    }

    public Metric getMetric() {
        return metric;
    }

    /**
     * Named explicitly: by bean naming the flag would be written as "goalAchieved".
     */
    @JsonProperty("isGoalAchieved")
    public boolean isGoalAchieved() {
        return isGoalAchieved;
    }
}
