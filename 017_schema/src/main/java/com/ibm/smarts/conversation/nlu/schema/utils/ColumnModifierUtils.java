package com.ibm.smarts.conversation.nlu.schema.utils;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ColumnModifierUtils {
	private ColumnModifierUtils() {

	}

	// Find the first of @values that occurs as a whole word in the modifier, ignoring case.
	// Returns that value, or null if none occurs
	public static String findMatchingKeyword(String modifier, List<String> values) {
		// List order decides which value wins when several occur.
		for (String v : values) {
			// Pattern.quote makes regex characters in a value match literally; \b still needs a
			// word character at each edge, so values starting or ending with punctuation may never
			// match.
			String e = String.format("(?i).*?\\b%s\\b.*?", Pattern.quote(v));
			Pattern p = Pattern.compile(e);
			Matcher m = p.matcher(modifier);
			if (m.find()) {
				return v;
			}
		}
		return null;
	}
}
