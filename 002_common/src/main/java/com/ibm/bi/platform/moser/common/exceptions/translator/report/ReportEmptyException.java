/*
 * Signals that the named report is empty, passing the report name to the MSR_TRS_REPORT_EMPTY
 * error and answering with HTTP 400 Bad Request.
 */
package com.ibm.bi.platform.moser.common.exceptions.translator.report;

import com.ibm.bi.platform.moser.common.exceptions.MoserError;
import com.ibm.bi.platform.moser.common.utils.MoserException;

import javax.ws.rs.core.Response;

public class ReportEmptyException extends MoserException {

	/**
	 * Generated serialVersionID
	 */
	private static final long serialVersionUID = 5274941583202275954L;

	public ReportEmptyException(String reportName) {
		super(MoserError.MSR_TRS_REPORT_EMPTY, reportName);
		this.httpStatus = Response.Status.BAD_REQUEST.getStatusCode();
	}

}
