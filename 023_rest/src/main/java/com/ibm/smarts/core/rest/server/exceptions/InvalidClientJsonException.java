/*
 * Reports a client request whose JSON cannot be accepted, as HTTP 400.
 */
package com.ibm.smarts.core.rest.server.exceptions;

import java.net.HttpURLConnection;

import com.ibm.smarts.core.rest.i18n.CoreRestMessages;

public class InvalidClientJsonException extends RestClientException {
    private static final long serialVersionUID = -2425393586642289728L;

    public InvalidClientJsonException(String message) {
        // The offending text is passed as the single argument to the invalidClientJson message.
        super(HttpURLConnection.HTTP_BAD_REQUEST, messages(CoreRestMessages.class).invalidClientJson, message);
    }
}
