package com.ibm.smarts.nlp.core.analyzer;

import java.util.List;

/**
 * Provides interface to the underlying NLP infrastructure that lets users feed
 * natural language text and returns its linguistic analysis.
 *
 * @param <T> type of the linguistic analysis results
 */
public interface NLPAnalyzer<T> {

	/**
	 * Analyze a group of column names and/or business terms and return the
	 * linguistic analysis results
	 *
	 * @param terms
	 *            : array of strings containing a group of column names and/or
	 *            business terms
	 * @return list of parsed objects of the terms .
	 */
	List<T> analyze(String[] terms);

	/**
	 * Analyze a single column name or a business term and return the linguistic
	 * analysis results.
	 */
	T analyzePhrase(String term);

	/**
	 * Analyze a question in Natural Language and return the linguistic analysis
	 * results.
	 */
	T analyzeQuestion(String question);

	/**
	 * method to tokenize a given sentence or phrase
	 */
	T tokenize(String sentence);
}
