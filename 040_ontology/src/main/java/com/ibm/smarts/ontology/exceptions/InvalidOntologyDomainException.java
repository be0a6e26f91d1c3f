package com.ibm.smarts.ontology.exceptions;

/**
 * Unchecked, so callers are not forced to catch it. Signals an ontology domain that cannot be
 * used.
 */
public class InvalidOntologyDomainException extends RuntimeException {

    private static final long serialVersionUID = -678437078932734801L;

    /**
     * Constructs an exception with the specified detail message.
     *
     * @param message Detail message
     */
    public InvalidOntologyDomainException(final String message) {
        super(message);
    }

    /**
     * Constructs an exception with the specified detail message and cause.
     *
     * @param message Detail message
     * @param cause {@link Throwable} object that caused this exception
     */
    public InvalidOntologyDomainException(final String message, final Throwable cause) {
        super(message, cause);
    }

    /**
     * Constructs an exception with the specified cause.
     *
     * @param cause {@link Throwable} object that caused this exception
     */
    public InvalidOntologyDomainException(final Throwable cause) {
        super(cause);
    }
}
