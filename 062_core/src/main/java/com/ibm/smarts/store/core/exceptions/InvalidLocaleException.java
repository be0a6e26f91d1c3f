/*
 * Error for an unsupported or malformed locale string; it passes the cause and the rejected locale
 * to the base exception as its message argument.
 */
package com.ibm.smarts.store.core.exceptions;

import com.ibm.smarts.core.exceptions.InternalException;

public class InvalidLocaleException extends InternalException {
	private static final long serialVersionUID = -1845713753269290804L;

	public InvalidLocaleException(final Throwable cause, final String locale) {
		super(cause, "Locale is not supported, or the local string is wrong", 
			new Object[] {locale} );
	}

}
