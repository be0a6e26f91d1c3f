/*
 * Signals a failed temporary post for the given type; it sets no HTTP status itself, so the
 * superclass's status stands.
 */
package com.ibm.bi.platform.moser.common.exceptions.rest;

import com.ibm.bi.platform.moser.common.exceptions.MoserError;
import com.ibm.bi.platform.moser.common.utils.MoserException;

public class UPSPostTempException extends MoserException {

	/** Generated serialVersionUID */
	private static final long serialVersionUID = -71873645044030848L;

	public UPSPostTempException(String type) {
		super(MoserError.MSR_UPS_TEMP_POST_FAILED, type);
	}

}
