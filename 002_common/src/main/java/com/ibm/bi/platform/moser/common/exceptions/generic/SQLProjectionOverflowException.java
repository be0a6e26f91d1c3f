/*
 * Turns both ints into decimal strings for the message inserts, so size 120 and limit 100 become
 * "120" and "100", and sets the status to 403 Forbidden.
 */
package com.ibm.bi.platform.moser.common.exceptions.generic;

import com.ibm.bi.platform.moser.common.exceptions.MoserError;
import com.ibm.bi.platform.moser.common.utils.MoserException;

import javax.ws.rs.core.Response;

public class SQLProjectionOverflowException extends MoserException {

    private static final long serialVersionUID = -765362715041996320L;


    public SQLProjectionOverflowException(int size, int limit) {
        super( MoserError.MSR_PROJ_TOO_LARGE, Integer.toString(size), Integer.toString(limit));
        this.httpStatus = Response.Status.FORBIDDEN.getStatusCode();
    }

    
}
