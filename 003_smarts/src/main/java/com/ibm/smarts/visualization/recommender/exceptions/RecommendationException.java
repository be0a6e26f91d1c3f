/*
 * Checked exception for failures while producing recommendations, built from a message or by
 * wrapping a cause.
 */
package com.ibm.smarts.visualization.recommender.exceptions;

public class RecommendationException extends Exception {
    private static final long serialVersionUID = 6646803463047548901L;

    public RecommendationException(Throwable reason) {
        super(reason);
    }

    public RecommendationException(String message) {
        super(message);
    }
}
