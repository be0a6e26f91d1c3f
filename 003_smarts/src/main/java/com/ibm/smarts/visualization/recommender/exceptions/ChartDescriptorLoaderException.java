/*
 * Checked exception for chart repository parsing; it either wraps the Exception that stopped
 * loading or carries a text description of the problem.
 */
package com.ibm.smarts.visualization.recommender.exceptions;

/**
 * Exception can be raised during chart repository parsing.
 */
public class ChartDescriptorLoaderException extends Exception {
    private static final long serialVersionUID = -5677441078797529364L;

    public ChartDescriptorLoaderException(Exception exc) {
       super(exc);
    }

    public ChartDescriptorLoaderException(String description) {
        super(description);
    }
}
