/*
 * Base checked exception that the scope and module-info exceptions extend; it can hold a message,
 * a cause, or both.
 */
package com.ibm.smarts.smartsmodule.builder.exceptions;

public class SmartsBuilderException extends Exception {
    public SmartsBuilderException(String msg, Throwable t) {
        super(msg, t);
    }

    public SmartsBuilderException(String msg) {
        super(msg);
    }

    public SmartsBuilderException(Exception e) {
        super(e);
    }
}
