/*
 * StoreException subtype for a record that is missing. Its message and params pass unchanged to
 * StoreException.
 */
package com.ibm.smarts.store.api.exceptions;

public class RecordNotFoundException extends StoreException {

	private static final long serialVersionUID = -6820843709572352360L;

	public RecordNotFoundException(String message, Object... params) {
		super(message, params);
	}


}
