/*
 * Signals that no report matches the given id; the id becomes the message argument and the status
 * is set to 404 Not Found after super.
 */
package com.ibm.bi.platform.moser.common.exceptions.translator.report;

import com.ibm.bi.platform.moser.common.exceptions.MoserError;
import com.ibm.bi.platform.moser.common.utils.MoserException;

import javax.ws.rs.core.Response;

public class ReportNotFoundException extends MoserException {

	/**
	 * Generated serialVersionID
	 */
	private static final long serialVersionUID = 6595983619758292884L;

	public ReportNotFoundException(String id) {
		super(MoserError.MSR_TRS_REPORT_NOT_FOUND, id);
		this.httpStatus = Response.Status.NOT_FOUND.getStatusCode();
	}

}
