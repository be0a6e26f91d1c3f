/*
 * Base for REST client errors that carry an HTTP status and a localized message.
 */
package com.ibm.smarts.core.rest.server.exceptions;

import com.ibm.smarts.core.exceptions.ClientException;
import com.ibm.smarts.core.i18n.NLS;

public abstract class RestClientException extends ClientException {
    private static final long serialVersionUID = -2738830273490688219L;

    protected RestClientException(int httpStatus, NLS.Message msg, String json) {
        // The JSON text becomes the only message argument.
        super(httpStatus, msg, new Object[] {json});
    }
}
