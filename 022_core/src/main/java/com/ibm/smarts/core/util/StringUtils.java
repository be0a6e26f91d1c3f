package com.ibm.smarts.core.util;

import java.util.List;

/**
 * String helpers.
 */
public class StringUtils {

	/**
	 * Separator used when none is given.
	 */
	private static final String DEFAULT_SEPARATOR = ", ";

	/**
	 * Joins the parts with ", "; a null part is written as "null".
	 */
	public static String join(String[] parts) {
		return join(parts, false);
	}

	/**
	 * Joins the parts with ", ". With skipNulls, null parts are left out, so {"a", null, "b"}
	 * gives "a, b"; otherwise they are written as "null".
	 */
	public static String join(String[] parts, boolean skipNulls) {
		StringBuilder sb = new StringBuilder();
		boolean first = true;
		// A null array throws NullPointerException. An empty array, or one holding only nulls with
		// skipNulls, gives "".
		for (String part : parts) {
			if (part == null && skipNulls) {
				continue;
			}
			if (!first) {
				sb.append(DEFAULT_SEPARATOR);
			}
			sb.append(part);
			first = false;
		}
		String ret = sb.toString();
		return ret;
	}

	/**
	 * Joins the values with the separator, e.g. ["a", "b"] and "," give "a,b".
	 */
	public static String join(List<String> values, String separator) {
		// Null elements come out as "null". A null list or separator throws NullPointerException.
		return String.join(separator, values);
	}
}
