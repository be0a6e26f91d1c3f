/*
 * Unchecked wrapper that lets a checked cause pass through code that cannot declare checked
 * exceptions.
 */
package com.ibm.smarts.visualization.recommender.exceptions;

public class VisRecommenderWrapperException extends RuntimeException {
    private static final long serialVersionUID = 2439545390285523943L;

    public VisRecommenderWrapperException(Throwable cause) {
        super(cause);
    }
}
