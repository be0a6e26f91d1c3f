package com.ibm.smarts.nlu.resolver.schema;

import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {

	private StringUtil() {
		//static methods only
	}

	public static String stripText(String str, Locale locale) {
		// Removes all whitespace runs and underscores before lowercasing, so "Sales_Total Amount"
		// becomes "salestotalamount".
		return str.replaceAll("\\s+|_+", "").toLowerCase(locale);
	}

	/**
	 * To find the keyword from the list of keywords that matches in the modifier. Returns the first hit.
	 * @param modifier
	 * @param keywords
	 * @return Ex: For modifier: "running or cycling", keywords: "running", "walking"; should return "running"
	 * If none found returns null.
	 */
	public static String findMatchingKeyword(String modifier, List<String> keywords) {
		// Keywords are tried in list order, so when several match, the earliest in the list wins,
		// not the earliest in the modifier.
		for(String k : keywords) {
			// The keyword is quoted, so regex characters in it match literally; word boundaries
			// stop "run" from matching inside "running".
			String regex = String.format("(?i).*?\\b%s\\b.*?", Pattern.quote(k));
			Pattern p = Pattern.compile(regex);
			Matcher m = p.matcher(modifier);
			if (m.find()) {
				return k;
			}
		}
		return null;
	}

	/**
	 * @param str to match against
	 * @param phrases to match up against
	 * @return true if string ends with the phrase else return false.
	 */
	public static boolean endsWithAnyPhrase(final String str, List<String> phrases) {

		// An empty phrase list gives false; an empty phrase matches any string.
		return phrases.stream().anyMatch(str::endsWith);
	}
}
