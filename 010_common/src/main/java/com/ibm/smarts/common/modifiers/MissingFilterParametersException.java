/*
 * Checked exception for a filter built without its required inputs; it can carry a message or wrap
 * another exception.
 */
package com.ibm.smarts.common.modifiers;

public class MissingFilterParametersException extends Exception {

    private static final long serialVersionUID = 793189008611003711L;

    public MissingFilterParametersException(Exception exc) {
        super(exc);
    }

    public MissingFilterParametersException(String desc) {
        super(desc);
    }
}
