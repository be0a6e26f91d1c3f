/*
 * An InternalException subtype carrying only a message, for a document count that is too large.
 */
package com.ibm.smarts.ca.core.impl.search;

import com.ibm.smarts.core.exceptions.InternalException;

public class TooManyDocumentsException extends InternalException {
    private static final long serialVersionUID = -2726786638009420989L;

    public TooManyDocumentsException(String message) {
        super(message);
    }
}
