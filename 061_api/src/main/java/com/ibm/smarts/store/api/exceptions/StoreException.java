/*
 * Base store exception extending InternalException. Its message and varargs params pass through
 * unchanged to InternalException's constructor.
 */
package com.ibm.smarts.store.api.exceptions;

import com.ibm.smarts.core.exceptions.InternalException;

public class StoreException extends InternalException {

	private static final long serialVersionUID = -1852626833057621485L;

	public StoreException(String message, Object... params) {
		super(message, params);
	}


}
