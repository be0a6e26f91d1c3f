/*
 * Signals that a required catalog connection is missing; it takes no arguments, carries only its
 * MoserError, and sets no HTTP status here.
 */
package com.ibm.bi.platform.moser.common.exceptions.wkc;

import com.ibm.bi.platform.moser.common.exceptions.MoserError;
import com.ibm.bi.platform.moser.common.utils.MoserException;

public class MissingCatalogConnectionException extends MoserException {

	/**
	 * Serial version uid
	 */
	private static final long serialVersionUID = -5116008925760504157L;

	public MissingCatalogConnectionException() {
		super(MoserError.MSR_WKC_MISSING_CATALOG_CONNECTION);
	}

}
