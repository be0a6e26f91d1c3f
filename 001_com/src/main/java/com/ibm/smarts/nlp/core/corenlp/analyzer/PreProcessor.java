/*
 * Normalises text phrases for language-specific analysis by putting spaces at camel-case, dash,
 * slash and underscore boundaries. It then tidies the spacing around brackets, currency signs and
 * degree units. Subclasses set the locale and pass their own camel-case regex to the two protected
 * pipelines, which transform each phrase in a fixed order. Lowercasing keeps the listed unit and
 * currency tokens in upper case.
 */
package com.ibm.smarts.nlp.core.corenlp.analyzer;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public abstract class PreProcessor {
	/**
	 * Tokens that lowercasing must leave in upper case; they are matched against the upper-cased
	 * text.
	 */
	public static final String[] SPECIAL_CHARS_UPPER_CASE = new String[]{"°C", "°F", "R$"};
	/**
	 * Placed inside a character class in replaceExtraSpace, so each escape stands for one
	 * character.
	 */
	public static final String LIST_OF_CURRENCIES = "\\u0024|\\u20ac|\\u060B|\\u17DB|\\u00A5|\\uFFE5|\\u20A1|\\u20B1|\\u00A2|\\uFFE0|\\uFDFC|\\u20AA|\\u20A9|\\uFFE6|\\u20AD|\\u20AE|\\u20A6|\\u20BD|\\u0E3F|\\u20B4|\\u007D|\\u005D|\\u0029|\\u0028|\\u007B|\\uFF3B|\\u00A3";
	
	public static final String SPACE = " ";	
	public static final String UNDERSCORE = "_";
	public static final String COMMA = ",";
	public static final String DASH = "-";
	public static final String QUESTION_MARK = "?";
	/**
	 * Character class that matches either a forward slash or a backslash.
	 */
	public static final String SLASH = "[/\\\\]";
	
	/**
	 * Set by each subclass constructor and used for all case mapping here.
	 */
	protected Locale locale;
	
	public abstract String[] processPhrases(String[] phrases);
	public abstract String[] preProcessPhrases(String[] phrases);
		
	public Locale getLocale() {
		return locale;
	}
	
	public String replaceCamelCaseWithSpace(String text, String camelCaseFormat) {
		if (StringUtils.isBlank(text)) {
			return text;
		}
		return text.replaceAll(camelCaseFormat, SPACE);
	}

	public String replaceExtraSpace(String text) {
		if (StringUtils.isBlank(text)) {
			return text;
		}

		// add space after ( and < and before ) and >
		text = text.replaceAll("(?<=([(<]))(?=.)", SPACE);
		text = text.replaceAll("(?<=.)(?=([)>]))", SPACE);

		// Pads each listed currency character on both sides, so "R$5" becomes "R $ 5"; the prefix
		// rule further down turns it back into "R$ 5".
		text = text.replaceAll("(?<=["+LIST_OF_CURRENCIES+"])(?=.)", SPACE);
		text = text.replaceAll("(?<=.)(?=["+LIST_OF_CURRENCIES+"])", SPACE);
		
		// Joins a digit to a following standalone "s", so "90 s" becomes "90s".
		text = text.replaceAll("(?<=\\d)\\s+(?=(s(\\s|$)))", "");
		
		// "20°C" becomes "20 °C", and the degree sign stays attached to its letter.
		text = text.replaceAll("(?<=.)(?=°[CF])", SPACE);
		
		// Collapses the runs of whitespace left by the insertions above into a single space.
		text = text.replaceAll("\\s{2,}", SPACE);
		
		// This code eliminates one or more spaces in the following cases:
        // (BZ,R,RD,J,C,NT,TT,Z)<spaces>$
		text = text.replaceAll("(?<=(BZ|R|RD|J|C|NT|TT|Z))\\s+(?=(\\u0024))", "");
		// eliminate $<spaces>(b,U,M)
		text = text.replaceAll("(?<=\\u0024)\\s+(?=((b|U|M)(\\s|$)))", "");
		text = text.replaceAll("(?<=\\u0024)\\s+(?=(M|B|K)(\\s|$))", "");	
		
		return text;
	}

	public String replaceSlashWithSpace(String text) {
		return text.replaceAll(SLASH, SPACE);
	}
	
	public String replaceUnderscoreWithSpace(String text) {
		return text.replaceAll(UNDERSCORE, SPACE);
	}
	
	public String replaceDashWithSpace(String text) {
		// A dash next to a digit survives unless a letter or underscore precedes it, and "+/-" is
		// kept. For example, "x-5" becomes "x 5", while " -5" keeps "-5".
		return text.replaceAll("(?<!\\+/)-(?!/\\+|[0-9])|(?<=[\\p{L}_])-", " ");
	}
	
	public String[] splitDash(String text) {
		return replaceDashWithSpace(text).split(" ");
	}
	
	public boolean shouldSplitDash(String[] phrases) {
		int count = 0;
		for (String str : phrases) {
			if(str.contains(DASH)) count++;		
		}
		// True when at least a third of the phrases contain a dash; with 6 phrases, 2 are enough
		// (2 >= 2.0). An empty array gives 0 >= 0, which is true.
		return count >= ((double) phrases.length / 3.0D);
	}

	public String removeExtraSpaceChars(String text) {
		if (StringUtils.isBlank(text)) {
			return text;
		}
		return replaceExtraSpace(text);
	}

	private boolean containsSpecialChars(String text) {
		if (StringUtils.isBlank(text)) {
			return false;
		}
		for (String specChar : SPECIAL_CHARS_UPPER_CASE) {
			// Upper-casing lets "°c" match the stored token "°C".
			if (text.toUpperCase(locale).indexOf(specChar) >= 0) {
				return true;
			}
		}
		return false;
	}

	public String toLowerCaseExcludeSpecialCases(String text) {
		if (StringUtils.isBlank(text)) {
			return text;
		}
		
		// A single character cannot contain any of the two-character tokens.
		if (text.length() < 2 || !containsSpecialChars(text)) {
			return text.toLowerCase(locale);
		}

		text = text.toLowerCase(locale);

		int len = text.length();
		for (String spec : SPECIAL_CHARS_UPPER_CASE) {
			int index = text.toUpperCase(locale).indexOf(spec);
			while (index >= 0) {
				// Writes the upper-case token over the lowercased match, so "20°c" becomes "20°C".
				// The rest of the text is appended only when it exists.
				text = text.substring(0, index) + spec 
						+ (spec.length() + index < len ? text.substring(spec.length() + index) : "");
				// Resumes the search from index+1 so the same occurrence is not matched again.
				index = text.toUpperCase(locale).indexOf(spec, index+1);
			}
		}
		return text;
	}
	
	public String[] splitCamelCase(String text, String camelCaseFormat) {
		return replaceCamelCaseWithSpace(text, camelCaseFormat).split(SPACE);
	}
	
	public String[] splitUnderscore(String text, String camelCaseFormat) {
		return replaceCamelCaseWithSpace(text, camelCaseFormat).split(SPACE);
	}
	
	public String splitText(String text, String camelCaseFormat) {
		String textSplit = replaceCamelCaseWithSpace(text, camelCaseFormat);
		textSplit = replaceUnderscoreWithSpace(textSplit);
		return replaceDashWithSpace(textSplit);
	}
	
	/**
	 * The space cleanup runs last so that it collapses the spaces inserted by the earlier
	 * replacements. The output keeps one entry per input phrase, in the same order.
	 */
	protected String[] processPhrases(String[] phrases, String format) {
		List<String> list = Arrays.asList(phrases).stream()
				.map(p -> replaceCamelCaseWithSpace(p, format))
				.map(p -> replaceDashWithSpace(p))
				.map(p -> replaceSlashWithSpace(p))
				.map(p -> replaceUnderscoreWithSpace(p))
				.map(p -> removeExtraSpaceChars(p))
				.collect(Collectors.toList());

		return list.toArray(new String[0]);
	}
	
	/**
	 * Same steps as processPhrases except the final space cleanup, so doubled spaces can remain.
	 */
	protected String[] preProcessPhrases(String[] phrases, String format) {
		List<String> list = Arrays.asList(phrases).stream()
			.map(p -> replaceCamelCaseWithSpace(p, format))
			.map(p -> replaceDashWithSpace(p))
			.map(p -> replaceSlashWithSpace(p))
			.map(p -> replaceUnderscoreWithSpace(p))
			.collect(Collectors.toList());
		
		return list.toArray(new String[0]);
	}
}
