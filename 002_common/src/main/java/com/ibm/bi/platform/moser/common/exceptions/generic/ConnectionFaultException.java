/*
 * Takes a message key chosen by the caller, with one or two inserts; both constructors set the
 * status after the super call, so the client always gets 412 whatever the key.
 */
package com.ibm.bi.platform.moser.common.exceptions.generic;

import com.ibm.bi.platform.commons.messages.IMessageKey;
import com.ibm.bi.platform.moser.common.utils.MoserException;

import javax.ws.rs.core.Response;

/**
 * An exception indicating a connection fault, reported to the client as HTTP 412 (Precondition Failed).
 *
 */
public class ConnectionFaultException extends MoserException {

    private static final long serialVersionUID = -4190657887312650707L;

    public ConnectionFaultException(IMessageKey.Param1 key, String insert1) {
        super(key, insert1);
        this.httpStatus = Response.Status.PRECONDITION_FAILED.getStatusCode();
    }

    /**
     * Unlike FileException, there is no overload that takes an underlying exception, so only
     * message text reaches MoserException.
     */
    public ConnectionFaultException(IMessageKey.Param2 key, String insert1, String insert2) {
        super(key, insert1, insert2);
        this.httpStatus = Response.Status.PRECONDITION_FAILED.getStatusCode();
    }
}
