package com.ibm.smarts.visualization.recommender.exceptions;

import com.ibm.smarts.visualization.recommender.schema.Binding;

import java.util.List;

/**
 * This exception can be raised during verification process if binding element contains features which are prohibited
 * for this type of binding.
 */
public class InvalidColumnBindingException extends Exception {
    private static final long serialVersionUID = -8368439958886929496L;
    private final String bindings;

    /**
     * Stores the text of the binding list; a null list throws NullPointerException.
     */
    public InvalidColumnBindingException(List<Binding> bindings) {
        this.bindings = bindings.toString();
    }

    @Override
    public String toString() {
        // getMessage stays null because no message is passed to the superclass; only toString
        // shows the bindings.
        return "InvalidColumnBindingException [bindings=" + bindings + "]";
    }
}
