/*
 * Signals a missing module: it passes the key and module name to MoserException and sets the
 * inherited httpStatus to 404 Not Found.
 */
package com.ibm.bi.platform.moser.common.utils;

import com.ibm.bi.platform.commons.messages.IMessageKey;

import javax.ws.rs.core.Response;

public class ModuleNotFoundException extends MoserException {

	private static final long serialVersionUID = 5875031384666028254L;

	public ModuleNotFoundException(IMessageKey.Param1 messageKey, String negotiatedModule) {
		super(messageKey, negotiatedModule);
		this.httpStatus = Response.Status.NOT_FOUND.getStatusCode();
	}
}
