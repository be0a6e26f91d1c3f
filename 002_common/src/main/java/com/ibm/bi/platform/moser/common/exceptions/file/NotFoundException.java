/*
 * Reports MSR_UPL_NOT_FOUND for a named file.
 */
package com.ibm.bi.platform.moser.common.exceptions.file;

import com.ibm.bi.platform.moser.common.exceptions.MoserError;

import javax.ws.rs.core.Response;

public class NotFoundException extends FileException {

    private static final long serialVersionUID = 4808193003713021942L;


    public NotFoundException(String fileName) {
        super (MoserError.MSR_UPL_NOT_FOUND, fileName);
        // Replaces the 403 that FileException just set with 404 Not Found; the order matters
        // because the super constructor writes httpStatus first.
        this.httpStatus = Response.Status.NOT_FOUND.getStatusCode();
    }

}
