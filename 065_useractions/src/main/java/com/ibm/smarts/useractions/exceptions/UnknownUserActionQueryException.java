package com.ibm.smarts.useractions.exceptions;

import com.ibm.smarts.core.exceptions.InternalException;

/**
 * An exception indicating that the user provided an unkown user
 *   action query type.
 */
public class UnknownUserActionQueryException extends InternalException
{
	private static final long serialVersionUID = -3183192424909089045L;

	public UnknownUserActionQueryException(String attemptedUserActionType)
	{
		// Passes a null cause, so this reports only the message and the rejected query option.
		this(null, attemptedUserActionType);
	}
	
	public UnknownUserActionQueryException(Throwable throwable, String attemptedUserActionType)
	{
		// The fixed prefix and the attempted value are handed to the base class separately.
		super(throwable, "Unknown user action query option: ", attemptedUserActionType);
	}
}
