/*
 * Static entry point that returns a new, untrained recommender on each call; callers must call fit
 * on it before asking for prescriptions.
 */
package com.ibm.smarts.prescriptive.recommender.api;

import com.ibm.smarts.prescriptive.recommender.internal.PrescriptiveRecommender;

public class PrescriptiveRecommenderFactory {

    private PrescriptiveRecommenderFactory() {
        // empty
    }
    
    public static IPrescriptiveRecommender getPrescriptiveRecommender() {
        return new PrescriptiveRecommender();
    }

}
