package com.ibm.bi.platform.moser.common.utils;

import com.ibm.bi.platform.commons.messages.IMessageKey;
import com.ibm.bi.platform.moser.common.exceptions.MoserError;

import javax.ws.rs.core.Response;

/**
 * An exception that can be used in the event of probable wash although the specific status code is not known.
 *
 */
public class ModuleWashException extends MoserException {
	private static final long serialVersionUID = 1L;
	/**
	 * Exception that indicates 'might be wash' with a status underscoring that position.
	 * @param status HTTP response code
	 */
	public ModuleWashException(int status) {
		super(MoserError.INTERNAL_ERROR);
		setHTTPStatus(status);
	}
	/**
	 * Exception that indicates 'might be wash' with a status underscoring that position.
	 * @param messageKey - {@link IMessageKey} a key containing a zero-parameter message.
	 * @param status - HTTP response code
	 */
	public ModuleWashException(IMessageKey.Param0 messageKey, int status) {
		super(messageKey);
		setHTTPStatus(status);
	}
	/**
	 * Exception that indicates 'might be wash' with a status underscoring that position.
	 * @param status HTTP response code
	 */
	public ModuleWashException(Response.Status status) {
		// Uses the numeric code of the status with the internal-error message.
		this(status.getStatusCode());
	}
}
