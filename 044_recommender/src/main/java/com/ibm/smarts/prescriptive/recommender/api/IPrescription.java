/*
 * Read side of one recommendation: goal met, expected target change, feature changes.
 */
package com.ibm.smarts.prescriptive.recommender.api;

import java.util.List;

public interface IPrescription {

    boolean isGoalAchieved();

    Metric expectedResult();

    List<PrescriptionItem> getPrescriptionItem();
}
