package com.ibm.smarts.nlp.core.corenlp.analyzer;

import java.util.Locale;

/**
 * English pre-processing, named by the "preprocessor" key of processingSettings_en.properties.
 */
public class PreProcessorEN extends PreProcessor {

	// Upper case letters : [A-Z]
	// Lower case letters : [a-z]

	// Splits at camel case boundaries and at letter/digit boundaries, as the Spanish and French
	// patterns do without their accented letters
	protected static final String CAMEL_CASE_FORMAT = String.format("%s|%s",
			"(?<!(^|[A-Z]))(?=[A-Z])(?<=[^A-Z°])|(?<!^)(?<=[^A-Z°])(?=[A-Z][a-z])|(?<!(^|[A-Z0-9]))(?<=[^A-Z°])(?=[A-Z0-9])|(?<!^)(?<=[^A-Z°])(?=[A-Z][a-z])",
			"(?<=\\D)(?=\\d)|(?<=\\d)(?=\\D)");

	public PreProcessorEN() {
		locale = Locale.ENGLISH;
	}

	@Override
	public String[] processPhrases(String[] phrases) {
		// Both passes split with the same pattern, so a phrase is cut at the same camel case and
		// letter/digit boundaries in each.
		return processPhrases(phrases, CAMEL_CASE_FORMAT);
	}

	@Override
	public String[] preProcessPhrases(String[] phrases) {
		return preProcessPhrases(phrases, CAMEL_CASE_FORMAT);
	}
}
