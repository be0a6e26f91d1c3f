package com.ibm.smarts.nlp.core.analyzer;

import com.ibm.smarts.schema.ParseTreeNode;
import com.ibm.smarts.schema.PhraseInfo;
import com.ibm.smarts.schema.TextInfo;

import java.util.List;
import java.util.Locale;

/**
 * Top-level NLP interface class
 */
public interface SmartAnalyzer {

	/**
	 * Returns one text info per input phrase, in input order, each holding exactly one phrase and
	 * the locale language code.
	 */
	public List<TextInfo> analyzeColumnNames(Locale locale, String[] inputPhrases);

	/**
	 * method to analyzer the given question for its parse structure
	 * @param locale the locale of the phrase
	 * @param question the phrase to be analyzed
	 * @return the root parse tree node of the question
	 */
	public ParseTreeNode analyzeQuestion(Locale locale, String question);

	/**
	 * Returns a single text info whose phrases come from the question's parse tree, with phrases
	 * that have no tokens dropped.
	 */
	public TextInfo analyzeQuestionForTextInfo(Locale locale, String question);

	/**
	 * method to tokenize a given phrase or sentence
	 * @param sentence the phrase or sentence to be tokenized
	 */
	public PhraseInfo tokenize(String sentence);
}
