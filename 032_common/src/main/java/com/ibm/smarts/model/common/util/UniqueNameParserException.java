package com.ibm.smarts.model.common.util;

/**
 * Exception class for errors in the unique name parser.
 */
public class UniqueNameParserException extends RuntimeException
{
	/**
	 * This is unchecked, so the throws clauses on the parser methods do not force callers to catch
	 * it.
	 */
	private static final long serialVersionUID = 5072239949428009895L;

	public UniqueNameParserException(String msg)
	{
		super(msg);
	}


}
