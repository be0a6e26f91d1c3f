/*
 * StoreException subtype for a record that already exists. Its message and params pass unchanged
 * to StoreException.
 */
package com.ibm.smarts.store.api.exceptions;

public class RecordAlreadyExistsException extends StoreException {

	private static final long serialVersionUID = -6820843709572352360L;

	public RecordAlreadyExistsException(String message, Object... params) {
		super(message, params);
	}


}
