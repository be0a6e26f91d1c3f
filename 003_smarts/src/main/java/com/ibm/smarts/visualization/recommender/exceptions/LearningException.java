/*
 * Checked exception for failures during learning, created from a message or by wrapping the
 * underlying cause.
 */
package com.ibm.smarts.visualization.recommender.exceptions;

public class LearningException extends Exception {
    private static final long serialVersionUID = -7096488302839495090L;

    public LearningException(Throwable reason) {
        super(reason);
    }

    public LearningException(String message) {
        super(message);
    }
}
