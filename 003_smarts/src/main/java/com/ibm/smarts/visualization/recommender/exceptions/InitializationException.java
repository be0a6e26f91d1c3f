/*
 * Checked exception raised during system initialization, built either from a text description or
 * by wrapping the Exception that made startup fail.
 */
package com.ibm.smarts.visualization.recommender.exceptions;

/**
 * Exception is raised during system initialization step.
 */
public class InitializationException extends Exception {
    private static final long serialVersionUID = -3752973612976193700L;

    public InitializationException(String description) {
        super(description);
    }

    public InitializationException(Exception reason) {
        super(reason);
    }
}
