/*
 * Error codes for the recommender, each pairing a numeric value with a readable detail;
 * PrescriptiveException turns a constant's value, name and details into a Status.
 */
package com.ibm.smarts.prescriptive.recommender.internal;

public enum PrescriptiveStatus {
    
    CANNOT_UNDERSTAND_GOAL(1, "cannot understand goal metric"),
    SIZE_IS_INCORRECT(2, "the size is incorrect"),
    REGRESSION_MODEL_DOES_NOT_EXIST(3, "regression model does not exist"),
    MODEL_IS_NOT_TRAINED(4, "regression model is not trained"),
    ILLEGAL_MATRIX_OPERATION(5, "Illegal matrix operation."),
    /**
     * Catch-all code, kept apart from the numbered specific cases.
     */
    ERROR(100, "unknown error");
    
    private final int value;
    private String details;

    
    private PrescriptiveStatus(int value, String details) {
        this.value = value;
        this.details = details;
    }

    public int getValue() {
        return value;
    }

    public String getDetails() {
        return details;
    }


    
}
