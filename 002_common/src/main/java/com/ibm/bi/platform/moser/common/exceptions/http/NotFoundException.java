/*
 * A plain 404 error with the fixed key MSR_HTP_NOT_FOUND and no inserts, unlike the file package's
 * NotFoundException, which needs a file name.
 */
package com.ibm.bi.platform.moser.common.exceptions.http;

import com.ibm.bi.platform.moser.common.exceptions.MoserError;
import com.ibm.bi.platform.moser.common.utils.MoserException;

import javax.ws.rs.core.Response;

public class NotFoundException extends MoserException 
{
    private static final long serialVersionUID = -2530462224027047000L;

    public NotFoundException() {
        super(MoserError.MSR_HTP_NOT_FOUND);
        this.httpStatus = Response.Status.NOT_FOUND.getStatusCode();
    }
}
