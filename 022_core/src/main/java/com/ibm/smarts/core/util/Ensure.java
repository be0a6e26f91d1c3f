package com.ibm.smarts.core.util;

import org.apache.commons.lang3.StringUtils;

/**
 * Ensure that something is one way or another.
 */
public final class Ensure
{
	// final class, prevent instantiation
	private Ensure()
	{
	}

	/**
	 * Ensure strings don't have any blanks.
	 * 
	 * @param strings
	 *            strings
	 */
	public static void nonBlank(String... strings)
	{
		// isAnyBlank also treats a null or empty varargs array as blank.
		if (StringUtils.isAnyBlank(strings))
		{
			throw new IllegalArgumentException("arguments cannot have blank");
		}
	}

	/**
	 * Ensure a string isn't blank.
	 * 
	 * @param name
	 *            name of param
	 * @param value
	 *            param value
	 */
	public static void nonBlank(String name, String value)
	{
		// Null, empty and whitespace-only values all fail.
		if (StringUtils.isBlank(value))
		{
			throw new IllegalArgumentException(name + " must not be blank");
		}
	}

	/**
	 * Fail given null arg.
	 * 
	 * @param name
	 *            arg name
	 * @param value
	 *            arg value
	 */
	public static void notNull(String name, Object value)
	{
		if (value == null)
		{
			throw new IllegalArgumentException(name + " must not be null");
		}
	}
}
