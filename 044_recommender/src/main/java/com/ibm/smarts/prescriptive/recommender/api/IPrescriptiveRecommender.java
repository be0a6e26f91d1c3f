/*
 * Contract for a recommender that is first trained with fit on a data rectangle, then asked for
 * prescriptions that move a target column toward a goal; the one-argument query uses an
 * implementation-chosen default count.
 */
package com.ibm.smarts.prescriptive.recommender.api;

import com.ibm.smarts.db.query.util.RectangleOfData;
import com.ibm.smarts.prescriptive.recommender.internal.PrescriptiveException;

import java.util.List;

public interface IPrescriptiveRecommender {

    void fit(RectangleOfData rectangleOfData, int tragetColumnId, List<Integer> featureColumnsIndexes);

    List<IPrescription> getPrescription(GoalSpecifications goalSpec) throws PrescriptiveException;

    List<IPrescription> getPrescription(GoalSpecifications goalSpec, int numberOfPrescriptions)
            throws PrescriptiveException;
}
