/*
 * Coarse word categories that the PartOfSpeech tags collapse into.
 */
package com.ibm.smarts.nlp.api.grammar;

public enum SimplePartOfSpeech {
	unknown,
	
	noun,
	
	verb,
	
	adjective,
	
	adverb,
	
	punctuation,
	
	preposition,
	
	other;
	
}
