/*
 * Signals that the given tables are empty, using a message key from MoserMessageKeys rather than a
 * MoserError, and answers with HTTP 204 No Content.
 */
package com.ibm.bi.platform.moser.common.exceptions.metadata;

import com.ibm.bi.platform.moser.common.utils.MoserException;
import com.ibm.bi.platform.moser.common.utils.MoserMessageKeys;

import javax.ws.rs.core.Response;

public class EmptyTablesException extends MoserException {

	/** Generated serialVersionUID */
	private static final long serialVersionUID = -2422976349452858691L;

	public EmptyTablesException(String tables) {
		super(MoserMessageKeys.MSR_STS_EMPTY_TABLES, tables);
		this.httpStatus = Response.Status.NO_CONTENT.getStatusCode();
	}

}
