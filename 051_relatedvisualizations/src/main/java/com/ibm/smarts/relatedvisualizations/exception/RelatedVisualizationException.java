package com.ibm.smarts.relatedvisualizations.exception;

/**
 * This class represents a Smartsvis exception.
 *
 */
public class RelatedVisualizationException extends Exception {

    private static final long serialVersionUID = -3718165684288405576L;

    /**
     * Constructor.
     * 
     * @param reason. A {@link Throwable} indicating the reason for throwing this exception.
     */
    public RelatedVisualizationException(Throwable reason) {
        // Passes the reason on as the cause, so its stack trace stays attached; the message is
        // then taken from the cause.
        super(reason);
    }

    /**
     * Constructor.
     * 
     * @param message. A {@link String} reasoning the exception.
     */
    public RelatedVisualizationException(String message) {
        super(message);
    }
}
