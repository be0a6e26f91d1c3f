package com.ibm.smarts.conversation.schema.utils;

import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class EscapeUtils {
	/**
	 * Escapes the input string to make it safe for markdown rendering.
	 * @param stringToEscape String to be escaped
	 * @return Escaped string
	 */
	public static String markdown(String stringToEscape) {
		// Puts a backslash in front of every markdown special character, then drops trailing
		// spaces only. Example: "a*b " becomes "a\*b". A null input returns "", never null.
		return stringToEscape != null
				? StringUtils.stripEnd(
						stringToEscape.replaceAll("([\\\\`*_|{}\\[\\]()#+-.!~<>])", "\\\\$1"), " ")
				: "";
	}

	/**
	 * Escapes the input string to make it safe for markdown rendering and NLGRealizer.
	 * @param stringToEscape String to be escaped
	 * @return Escaped string
	 */
	public static String markdownForNLGRealiser(String stringToEscape) {
		// Markdown escaping comes first so that the backslashes it adds are then doubled by the
		// NLG step; the reverse order would leave them single.
		return stringToEscape != null
				? nlgRealiser(markdown(stringToEscape))
				: "";
	}

	/**
	 * Escapes the list of input strings to make them safe for NLGRealiser processing.
	 * @param stringsToEscape List of unescaped Strings
	 * @return List of escaped strings
	 */
	public static List<String> nlgRealiser(List<String> stringsToEscape) {
		// Throws NullPointerException on a null list; null elements become "".
		return stringsToEscape.stream().map(EscapeUtils::nlgRealiser).collect(Collectors.toList());
	}

	/**
	 * Escapes the input string to make it safe for NLGRealiser processing.
	 * @param stringToEscape String to be escaped
	 * @return Escaped string
	 */
	public static String nlgRealiser(String stringToEscape) {
		// Doubles every backslash: "a\b" becomes "a\\b". A null input returns "".
		return stringToEscape != null ? stringToEscape.replaceAll("\\\\", "\\\\\\\\") : "";
	}
}
