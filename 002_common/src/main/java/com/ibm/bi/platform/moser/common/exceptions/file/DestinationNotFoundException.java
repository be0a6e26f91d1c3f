/*
 * Signals that an upload destination was not found, reporting MSR_UPL_DESTINATION_NOT_FOUND with
 * no message inserts.
 */
package com.ibm.bi.platform.moser.common.exceptions.file;

import com.ibm.bi.platform.moser.common.exceptions.MoserError;

import javax.ws.rs.core.Response;

/**
 *  An exception indicating the upload destination could not be found.
 *
 */
public class DestinationNotFoundException extends FileException {
    private static final long serialVersionUID = 5687040349196271669L;


    public DestinationNotFoundException() {
        super( MoserError.MSR_UPL_DESTINATION_NOT_FOUND);
        // Overrides the 403 status that FileException sets, so the client receives 404 Not Found.
        this.httpStatus = Response.Status.NOT_FOUND.getStatusCode();
    }
}
