/*
 * Internal exception for failed JSON serialization, reported with status 500 and the internalError
 * message.
 */
package com.ibm.smarts.core.exceptions.json;

public class JsonSerializeException extends JsonException {
    private static final long serialVersionUID = -3281026762192034405L;

    public JsonSerializeException(Throwable cause, String message, Object ... params) {
        super(cause, message, params);
    }
}
