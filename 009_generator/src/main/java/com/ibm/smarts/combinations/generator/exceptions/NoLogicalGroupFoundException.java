package com.ibm.smarts.combinations.generator.exceptions;

/**
 * Custom exception to signal if no logical groups are found in the Sherlock model.
 */
public class NoLogicalGroupFoundException extends Exception {
    /**
     * Constructs a NoLogicalGroupFoundException with the specified detail message.
     *
     * @param msg exception message.
     */
    public NoLogicalGroupFoundException(String msg) {
        // Checked exception, raised when the model contains no logical groups at all.
        super(msg);
    }

    /**
     * Keeps the underlying cause so that the original stack trace is preserved.
     */
    public NoLogicalGroupFoundException(String msg, Throwable throwable) {
        super(msg, throwable);
    }

    private static final long serialVersionUID = 4847944507960385067L;

}
