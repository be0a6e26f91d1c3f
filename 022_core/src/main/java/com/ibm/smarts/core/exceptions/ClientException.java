/*
 * Abstract base for client errors: each carries an HTTP status and an NLS message bound to params,
 * built without a cause.
 */
package com.ibm.smarts.core.exceptions;

import com.ibm.smarts.core.i18n.NLS;

public abstract class ClientException extends ServiceException {
    private static final long serialVersionUID = -2738830273490688219L;

    protected ClientException(int httpStatus, NLS.Message msg, Object ... params) {
        super((Throwable)null, httpStatus, msg, params);
    }
}
