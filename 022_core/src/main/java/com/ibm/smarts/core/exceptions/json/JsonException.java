/*
 * Abstract parent of JSON serialize and deserialize failures; params arrive as a plain array and
 * pass through unchanged.
 */
package com.ibm.smarts.core.exceptions.json;

import com.ibm.smarts.core.exceptions.InternalException;

public abstract class JsonException extends InternalException {
    private static final long serialVersionUID = 7865004806038611750L;

    public JsonException(Throwable cause, String message, Object[] params) {
        super(cause, message, params);
    }
}
