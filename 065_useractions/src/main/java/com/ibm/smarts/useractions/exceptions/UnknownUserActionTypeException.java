package com.ibm.smarts.useractions.exceptions;

import com.ibm.smarts.core.exceptions.InternalException;

/**
 * An exception indicating that the user provided an unkown user
 *   action type.
 */
public class UnknownUserActionTypeException extends InternalException
{
	private static final long serialVersionUID = 3416004454630317559L;

	public UnknownUserActionTypeException(String attemptedUserActionType)
	{
		// Delegates with a null cause; use the two-argument form to keep an underlying exception.
		this(null, attemptedUserActionType);
	}
	
	public UnknownUserActionTypeException(Throwable throwable, String attemptedUserActionType)
	{
		// Prefix and attempted type go to the base class as separate arguments.
		super(throwable, "Unknown user action type: ", attemptedUserActionType);
	}
}
