/*
 * Checked exception for binding failures, built either from a message or by wrapping an underlying
 * cause.
 */
package com.ibm.smarts.visualization.recommender.exceptions;

public class BindingException extends Exception {
    private static final long serialVersionUID = -6237335078855104353L;

    public BindingException(Throwable reason) {
        super(reason);
    }

    public BindingException(String description) {
        super(description);
    }
}
