/*
 * Unchecked wrapper that carries another throwable as its cause, so callers need no throws
 * declaration.
 */
package com.ibm.smarts.combinations.generator.exceptions;

public class CombinationGeneratorWrapperException extends RuntimeException{
    private static final long serialVersionUID = -1122156972443512171L;

    public CombinationGeneratorWrapperException(Throwable cause) {
        super(cause);
    }
}
