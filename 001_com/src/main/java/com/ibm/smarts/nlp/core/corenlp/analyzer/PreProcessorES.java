package com.ibm.smarts.nlp.core.corenlp.analyzer;

import java.util.Locale;

public class PreProcessorES extends PreProcessor {
	
	// Upper case letters : [A-ZÁÉÍÓÚÑÜÊ]
	// Lower case letters : [a-záéíóúñü]
	
	// Splits at camel case boundaries (including accented letters) and at letter/digit boundaries
	protected static final String CAMEL_CASE_FORMAT = String.format("%s|%s",
			"(?<!(^|[A-ZÁÉÍÓÚÑÜÊ]))(?=[A-ZÁÉÍÓÚÑÜÊ])(?<=[^A-Z°ÁÉÍÓÚÑÜÊ])|(?<!^)(?<=[^A-Z°ÁÉÍÓÚÑÜÊ])(?=[A-Z][a-záéíóúñü])|(?<!(^|[A-Z0-9ÁÉÍÓÚÑÜÊ]))(?<=[^A-Z°ÁÉÍÓÚÑÜÊ])(?=[A-Z0-9ÁÉÍÓÚÑÜÊ])|(?<!^)(?<=[^A-Z°ÁÉÍÓÚÑÜÊ])(?=[A-ZÁÉÍÓÚÑÜÊ][a-záéíóúñü])",
			"(?<=\\D)(?=\\d)|(?<=\\d)(?=\\D)");

	public PreProcessorES() {
		// Used by toLowerCaseExcludeSpecialCases, so case mapping follows Spanish rules.
		locale = new Locale("es");
	}
	
	@Override
	public String[] processPhrases(String[] phrases) {
		return processPhrases(phrases, CAMEL_CASE_FORMAT);
	}

	@Override
	public String[] preProcessPhrases(String[] phrases) {
		return preProcessPhrases(phrases, CAMEL_CASE_FORMAT);
	}
}
