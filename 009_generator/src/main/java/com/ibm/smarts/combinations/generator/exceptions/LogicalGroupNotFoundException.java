package com.ibm.smarts.combinations.generator.exceptions;

/**
 * Custom exception to signal if given logical group is not present in a DataSet Model.
 */
public class LogicalGroupNotFoundException extends Exception {
    /**
     * Constructs a LogicalGroupNotFoundException with the specified detail message.
     *
     * @param msg exception message.
     */
    public LogicalGroupNotFoundException(String msg) {
        // Checked exception, so callers must handle a logical group that is absent.
        super(msg);
    }

    /**
     * Keeps the underlying cause so that the original stack trace is preserved.
     */
    public LogicalGroupNotFoundException(String msg, Throwable throwable) {
        super(msg, throwable);
    }

    /**
     * A fixed serialVersionUID keeps serialized instances compatible as long as it stays
     * unchanged.
     */
    private static final long serialVersionUID = 3887042354745694939L;

}
