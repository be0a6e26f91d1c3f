package com.ibm.smarts.semanticsearch.impl;

/**
 * Kinds of search query issued for the question, its tokens, expanded tokens, concepts and cell
 * values.
 */
public enum SemanticQueryType {
	/**
	 * The query type for the whole question and each original token
	 */
	ORIG,
	/**
	 * The query type for each tokens that involve in word net expansion
	 */
	EXPAND,
	/**
	 * The query type for each concept tokens derived from WordNet
	 */
	CONCEPT,
	/**
	 * The query type for each cell value
	 */
	VALUE
}
