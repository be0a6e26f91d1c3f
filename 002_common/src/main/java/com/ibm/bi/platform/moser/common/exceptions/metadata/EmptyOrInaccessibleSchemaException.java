/*
 * Signals that a named schema is empty or cannot be accessed, carrying the schema name as the
 * message argument and answering with HTTP 403 Forbidden.
 */
package com.ibm.bi.platform.moser.common.exceptions.metadata;

import com.ibm.bi.platform.moser.common.exceptions.MoserError;
import com.ibm.bi.platform.moser.common.utils.MoserException;

import javax.ws.rs.core.Response;

public class EmptyOrInaccessibleSchemaException extends MoserException {

	/** Generated serialVersionUID */
	private static final long serialVersionUID = -4841022362112667211L;

	public EmptyOrInaccessibleSchemaException(String schemaName) {
		super(MoserError.EMPTY_OR_INACCESSIBLE_SCHEMA, schemaName);
		// Assigned after super, so it replaces any status the superclass set.
		this.httpStatus = Response.Status.FORBIDDEN.getStatusCode();
	}

}
