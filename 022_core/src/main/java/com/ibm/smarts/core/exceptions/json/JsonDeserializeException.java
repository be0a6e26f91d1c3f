/*
 * Internal exception for failed JSON deserialization, reported with status 500 and the
 * internalError message.
 */
package com.ibm.smarts.core.exceptions.json;

public class JsonDeserializeException extends JsonException {
    private static final long serialVersionUID = 3060079158383080047L;

    public JsonDeserializeException(Throwable cause, String message, Object ... params) {
        super(cause, message, params);
    }

}
