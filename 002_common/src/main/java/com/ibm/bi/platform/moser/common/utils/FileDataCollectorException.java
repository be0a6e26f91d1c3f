/*
 * Signals that an uploaded segment is missing. The segment number is passed as the message
 * argument and the HTTP status is set to 404 Not Found; the second constructor also keeps the
 * causing exception.
 */
package com.ibm.bi.platform.moser.common.utils;

import com.ibm.bi.platform.moser.common.exceptions.MoserError;

import javax.ws.rs.core.Response;

public class FileDataCollectorException extends MoserException {

	private static final long serialVersionUID = 5832050411255732804L;

	public FileDataCollectorException(Integer segment) {
      super(MoserError.MSR_UPL_MISSING_SEGMENT, String.valueOf(segment));
      httpStatus = Response.Status.NOT_FOUND.getStatusCode(); 
    }
	
	 public FileDataCollectorException(Integer segment, Exception e) {
	      super(MoserError.MSR_UPL_MISSING_SEGMENT, String.valueOf(segment), e);
	      httpStatus = Response.Status.NOT_FOUND.getStatusCode(); 
	   }
}
