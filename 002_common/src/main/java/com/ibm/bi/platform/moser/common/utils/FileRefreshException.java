package com.ibm.bi.platform.moser.common.utils;

import com.ibm.bi.platform.moser.common.exceptions.MoserError;

import java.util.Locale;

/**
 * This exception indicates that a refresh of the file did not complete successfully
 *
 */
public class FileRefreshException extends MoserException {

	private static final long serialVersionUID = -4572689149837925385L;
	
	/**
	 * Create this exception with the given information
	 * 
	 * @param locale       - the locale (not used)
	 * @param fileid       - the id of the file that did not refresh
	 * @param reason       - the reason why the file did not refresh
	 */
	public FileRefreshException(Locale locale, String fileid, String reason) {
		// The locale is ignored. fileid and reason fill the message parameters in that order, and
		// no HTTP status is set here.
		super(MoserError.MSR_UPL_FAILED_TO_REFRESH, fileid, reason);
	}

}
