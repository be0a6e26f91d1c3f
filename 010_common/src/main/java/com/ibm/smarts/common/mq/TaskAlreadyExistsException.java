/*
 * InternalException subclass whose message and params pass unchanged to the parent constructor.
 */
package com.ibm.smarts.common.mq;

import com.ibm.smarts.core.exceptions.InternalException;

public class TaskAlreadyExistsException extends InternalException {
	private static final long serialVersionUID = -577755497782380396L;

	public TaskAlreadyExistsException(String message, Object... params) {
		super(message, params);
	}
}
