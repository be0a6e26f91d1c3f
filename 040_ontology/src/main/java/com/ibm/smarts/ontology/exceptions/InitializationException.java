package com.ibm.smarts.ontology.exceptions;

/**
 * Unchecked, so it can be thrown from lambdas and callers are not forced to catch it. Signals that
 * an ontology, clue or classifier resource could not be loaded or set up.
 */
public class InitializationException extends RuntimeException {

    /**
     * A fixed serialVersionUID keeps serialized instances readable across builds while the fields
     * stay compatible.
     */
    private static final long serialVersionUID = 4127731598846507953L;

    /**
     * Constructs an exception with the specified detail message.
     *
     * @param message Detail message
     */
    public InitializationException(final String message) {
        super(message);
    }

    /**
     * Constructs an exception with the specified detail message and cause.
     *
     * @param message Detail message
     * @param cause {@link Throwable} object that caused this exception
     */
    public InitializationException(final String message, final Throwable cause) {
        super(message, cause);
    }

    /**
     * Constructs an exception with the specified cause.
     *
     * @param cause {@link Throwable} object that caused this exception
     */
    public InitializationException(final Throwable cause) {
        // The message becomes cause.toString(), as RuntimeException(Throwable) sets it, or null
        // when cause is null.
        super(cause);
    }
}
