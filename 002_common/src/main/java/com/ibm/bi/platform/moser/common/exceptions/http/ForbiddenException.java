/*
 * A plain 403 error with the fixed key MSR_HTP_FORBIDDEN and no inserts; it extends MoserException
 * directly rather than FileException.
 */
package com.ibm.bi.platform.moser.common.exceptions.http;

import com.ibm.bi.platform.moser.common.exceptions.MoserError;
import com.ibm.bi.platform.moser.common.utils.MoserException;

import javax.ws.rs.core.Response;

public class ForbiddenException extends MoserException 
{
    private static final long serialVersionUID = -2530462224027047000L;

    public ForbiddenException() {
        super(MoserError.MSR_HTP_FORBIDDEN);
        this.httpStatus = Response.Status.FORBIDDEN.getStatusCode();
    }
}
