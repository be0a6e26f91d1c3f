/*
 * Handles French, using the French locale and a camel-case regex that covers French accented
 * capitals and letter/digit boundaries. Both public entry points delegate to the base pipelines.
 */
package com.ibm.smarts.nlp.core.corenlp.analyzer;

import java.util.Locale;

public class PreProcessorFR extends PreProcessor {
		
	/**
	 * For example, "prixTotal20" splits into "prix Total 20". Because ° is excluded from the
	 * lookbehinds, "°C" stays whole.
	 */
	private static final String CAMEL_CASE_FORMAT = String.format("%s|%s",
	"(?<!(^|[A-ZÀÂÄÇÈÉÊËÎÏÔŒÙÛÜŸ]))(?=[A-ZÀÂÄÇÈÉÊËÎÏÔŒÙÛÜŸ])(?<=[^A-Z°ÀÂÄÇÈÉÊËÎÏÔŒÙÛÜŸ])|(?<!^)(?<=[^A-Z°ÀÂÄÇÈÉÊËÎÏÔŒÙÛÜŸ])(?=[A-Z][a-zàâäçéèëêîïœôüûùÿ])|(?<!(^|[A-Z0-9ÀÂÄÇÈÉÊËÎÏÔŒÙÛÜŸ]))(?<=[^A-Z°ÀÂÄÇÈÉÊËÎÏÔŒÙÛÜŸ])(?=[A-Z0-9ÀÂÄÇÈÉÊËÎÏÔŒÙÛÜŸ])|(?<!^)(?<=[^A-Z°ÀÂÄÇÈÉÊËÎÏÔŒÙÛÜŸ])(?=[A-ZÀÂÄÇÈÉÊËÎÏÔŒÙÛÜŸ][a-zéèëïüàèùâêîôûç])",
	"(?<=\\D)(?=\\d)|(?<=\\d)(?=\\D)");
	// Upper case letters : A-ZÀÂÄÇÈÉÊËÎÏÔŒÙÛÜŸ
	// Lower case letters : a-zàâäçéèëêîïœôùûüÿ

	public PreProcessorFR() {
		locale = Locale.FRENCH;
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
