package com.ibm.smarts.combinations.generator.exceptions;

/**
 * Custom exception to contextialize EXCEPTION ALL.
 * It is generated when a given column id cannot be found.
 */
public class ColumnNotFoundException extends Exception {
    /**
     * Constructs a ColumnNotFoundException with the specified detail message.
     *
     * @param msg exception message.
     */
    public ColumnNotFoundException(String msg) {
        // Checked exception, so callers of the term-based lookups must handle an unknown column
        // id.
        super(msg);
    }

    /**
     * Keeps the underlying cause so that the original stack trace is preserved.
     */
    public ColumnNotFoundException(String msg, Throwable throwable) {
        super(msg, throwable);
    }

    /**
     * A fixed serialVersionUID keeps serialized instances compatible as long as it stays
     * unchanged.
     */
    private static final long serialVersionUID = -5349195576354879739L;
}
