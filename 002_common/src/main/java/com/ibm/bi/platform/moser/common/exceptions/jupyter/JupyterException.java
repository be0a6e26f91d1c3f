/*
 * Abstract base for the Jupyter upload errors: three constructors forward a key with one or two
 * inserts to MoserException, one of them with an exception as well, and each then sets HTTP 403.
 */
package com.ibm.bi.platform.moser.common.exceptions.jupyter;

import com.ibm.bi.platform.commons.messages.IMessageKey;
import com.ibm.bi.platform.moser.common.utils.MoserException;

import javax.ws.rs.core.Response;

public abstract class JupyterException extends MoserException {

    private static final long serialVersionUID = 1206586402080906846L;

    public JupyterException(IMessageKey.Param1 key, String insert1) {
        super(key, insert1);
        this.httpStatus = Response.Status.FORBIDDEN.getStatusCode();
    }

    /**
     * This overload passes the originating exception along; the next one is for errors that have
     * no underlying exception.
     */
    public JupyterException(IMessageKey.Param2 key, String insert1, String insert2, Exception e) {
        super(key, insert1, insert2, e);
        this.httpStatus = Response.Status.FORBIDDEN.getStatusCode();
    }

    public JupyterException(IMessageKey.Param2 key, String insert1, String insert2) {
        super(key, insert1, insert2);
        this.httpStatus = Response.Status.FORBIDDEN.getStatusCode();
    }

}
