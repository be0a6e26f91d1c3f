package com.ibm.smarts.nlp.api.grammar;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public enum Relationship {
	/** 
		hypernym - a word with a broad meaning constituting a category into which words with more specific meanings fall;
	               a superordinate. For example, colour is a hypernym of red.
	*/
	hypernym,
	/** 
	   synonym - a word having the same or nearly the same meaning as another in the language, a word that has the same sense as another in the same language.
	             The antonym of synonym is antonym.
	*/
    synonym,
    /** 
    antonym - a word opposite in meaning to another;
    antonym is "a word opposite in meaning to another" an opposite word: a word that means the opposite of another word. 
    */
	antonym,
	other;

	
	/**
	 * ALL is a plain HashSet built from values(), so it also contains other. The singleton and
	 * empty presets below throw UnsupportedOperationException if modified.
	 */
	public static final Set<Relationship> ALL=new HashSet<Relationship>(Arrays.asList(Relationship.values()));
	public static final Set<Relationship> ONLY_HYPERNYMS=Collections.singleton(Relationship.hypernym);
	public static final Set<Relationship> ONLY_SYNONYMS=Collections.singleton(Relationship.synonym);
	public static final Set<Relationship> NONE=Collections.emptySet();	                                                                         
}
