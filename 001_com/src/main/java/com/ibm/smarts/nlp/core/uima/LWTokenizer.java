/*
 * Wraps one lexical analyzer built from the given service provider and forwards lemmatize calls to
 * it with the caller's locale and spell-check flag.
 */
package com.ibm.smarts.nlp.core.uima;

import java.util.Locale;

/**
* This is the tokenizer that integrates LW tokenization and lemmatization.
*/
public class LWTokenizer {

UIMAServiceProvider uimaService;
UIMALexicalAnalyzerImpl mUIMALexicalAnalyzer;

	public LWTokenizer (UIMAServiceProvider uimaServiceProvider){
		uimaService = uimaServiceProvider;
		mUIMALexicalAnalyzer = new UIMALexicalAnalyzerImpl (uimaServiceProvider);
		
	}
	
	public UIMALexicalInfoList lemmatizeWithLW(String tokens, Locale locale, boolean doSpellcheck){
		UIMALexicalInfoList lemmas = mUIMALexicalAnalyzer.lemmatize(tokens, locale, doSpellcheck);
		// A null result becomes an empty list, so callers never get null here.
		return (lemmas == null) ? new UIMALexicalInfoList() : lemmas;
	}
}
