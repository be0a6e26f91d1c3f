/*
 * Signals a failed report translation, with or without a wrapped cause.
 */
package com.ibm.bi.platform.moser.common.exceptions.translator.report;

import com.ibm.bi.platform.moser.common.exceptions.MoserError;
import com.ibm.bi.platform.moser.common.utils.MoserException;

public class TranslationException extends MoserException {

	/**
	 * Generated serialVersionID
	 */
	private static final long serialVersionUID = 6521788669459313346L;

	public TranslationException() {
		super(MoserError.MSR_TRS_REPORT_FAILED);
	}

	public TranslationException(Exception e) {
		// The cause's localized message fills the reason argument and the cause is passed on; a
		// null e throws NullPointerException here.
		super(MoserError.MSR_TRS_REPORT_FAILED_REASON, e.getLocalizedMessage(), e);
	}
	
}
