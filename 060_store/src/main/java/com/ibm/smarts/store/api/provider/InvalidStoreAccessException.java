package com.ibm.smarts.store.api.provider;

import com.ibm.smarts.core.exceptions.InternalException;

/**
 * An exception for indicating an invalid access attempt of an unavailable store.
 *
 *
 */
public class InvalidStoreAccessException extends InternalException {

	/**
	 * Fixed serial id keeps serialized forms of this exception compatible.
	 */
	private static final long serialVersionUID = -5765825376926503024L;

	/**
	 * storeName is placed in quotes in the message to identify the unavailable store.
	 */
	public InvalidStoreAccessException(String storeName) {
		super("invalid access of unavailable store '" + storeName + "'"); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
}
