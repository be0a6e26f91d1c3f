/*
 * Maps parse-tree phrase tags, part-of-speech tags and punctuation symbols to enum constants. Each
 * constant carries a description and a coarser SimplePartOfSpeech category. A static block indexes
 * every constant by its tag string, so getPOS turns a parser tag into a constant and falls back to
 * OTHER for any tag not in the table. Callers then read getSimplePartOfSpeech to group fine tags,
 * so NNS and NNP both come out as noun.
 */
package com.ibm.smarts.nlp.api.grammar;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum PartOfSpeech {
	// Phrase Tags
	TOP("TOP","Top of Parse",SimplePartOfSpeech.other),
	/**
	 * Among the phrase tags, NP, VP, ADJP, ADVP, WHNP, WHADJP and WHADVP get a word category, and
	 * the clause tags such as S and SQ fall under other.
	 */
	S("S","Simple declarative clause",SimplePartOfSpeech.other),
	SBAR("SBAR","Clause introduced by a subordinating conjunction",SimplePartOfSpeech.other),
	SBARQ("SBARQ","Direct question",SimplePartOfSpeech.other),
	SINV("SINV","Inverted declarative sentence",SimplePartOfSpeech.other),
	SQ("SQ","Inverted yes/no question",SimplePartOfSpeech.other),
	ADJP("ADJP","Adjective Phrase",SimplePartOfSpeech.adjective),
	ADVP("ADVP","Adverb Phrase",SimplePartOfSpeech.adverb),
	CONJP("CONJP","Conjunction Phrase",SimplePartOfSpeech.other),
	FRAG("FRAG","Fragment",SimplePartOfSpeech.other),
	INTJ("INTJ","Interjection",SimplePartOfSpeech.other),
	LST("LST","List marker",SimplePartOfSpeech.other),
	NAC("NAC","Not a Constituent",SimplePartOfSpeech.other),
	NP("NP","Noun Phrase ",SimplePartOfSpeech.noun),
	NX("NX","Used within certain complex NPs to mark the head of the NP",SimplePartOfSpeech.other),
	PP("PP","Prepositional Phrase",SimplePartOfSpeech.other),
	PRN("PRN","Parenthetical ",SimplePartOfSpeech.other),
	PRT("PRT","Particle ",SimplePartOfSpeech.other),
	QP("QP","Quantifier Phrase ",SimplePartOfSpeech.other),
	RRC("RRC","Reduced Relative Clause ",SimplePartOfSpeech.other),
	UCP("UCP","Unlike Coordinated Phrase ",SimplePartOfSpeech.other),
	VP("VP","Verb Phrase ",SimplePartOfSpeech.verb),
	WHADJP("WHADJP","Wh-adjective Phrase",SimplePartOfSpeech.adjective),
	WHADVP("WHADVP","Wh-adverb Phrase ",SimplePartOfSpeech.adverb),
	WHNP("WHNP","Wh-noun Phrase",SimplePartOfSpeech.noun),
	WHPP("WHPP","Wh-prepositional Phrase ",SimplePartOfSpeech.other),
	X("X","Unknown, uncertain, or unbracketable",SimplePartOfSpeech.unknown),
	
	// part-of-speech tags
	CC("CC","Coordinating conjunction",SimplePartOfSpeech.other),
	CD("CD","Cardinal number",SimplePartOfSpeech.noun),
	DT("DT","Determiner",SimplePartOfSpeech.other),
	EX("EX","Existential there",SimplePartOfSpeech.other),
	FW("FW","Foreign word",SimplePartOfSpeech.unknown),
	IN("IN","Preposition or subordinating conjunction",SimplePartOfSpeech.other),
	JJ("JJ","Adjective",SimplePartOfSpeech.adjective),
	JJR("JJR","Adjective, comparative",SimplePartOfSpeech.adjective),
	JJS("JJS","Adjective, superlative",SimplePartOfSpeech.adjective),
	LS("LS","List item marker",SimplePartOfSpeech.other),
	MD("MD","Modal",SimplePartOfSpeech.other),
	NN("NN","Noun, singular or mass",SimplePartOfSpeech.noun),
	NNS("NNS","Noun, plural",SimplePartOfSpeech.noun),
	NNP("NNP","Proper noun, singular",SimplePartOfSpeech.noun),
	NNPS("NNPS","Proper noun, plural",SimplePartOfSpeech.noun),
	PDT("PDT","Predeterminer",SimplePartOfSpeech.other),
	POS("POS","Possessive ending",SimplePartOfSpeech.other),
	PRP("PRP","Personal pronoun",SimplePartOfSpeech.other),
	PRP$("PRP$","Possessive pronoun",SimplePartOfSpeech.noun),
	RB("RB","Adverb",SimplePartOfSpeech.adverb),
	RBR("RBR","Adverb, comparative",SimplePartOfSpeech.adverb),
	RBS("RBS","Adverb, superlative",SimplePartOfSpeech.adverb),
	RP("RP","Particle",SimplePartOfSpeech.other),
	SYM("SYM","Symbol",SimplePartOfSpeech.other),
	TO("TO","to",SimplePartOfSpeech.other),
	UH("UH","Interjection",SimplePartOfSpeech.other),
	VB("VB","Verb, base form",SimplePartOfSpeech.verb),
	VBD("VBD","Verb, past tense",SimplePartOfSpeech.verb),
	VBG("VBG","Verb, gerund or present participle",SimplePartOfSpeech.verb),
	VBN("VBN","Verb, past participle",SimplePartOfSpeech.verb),
	VBP("VBP","Verb, non-3rd person singular present",SimplePartOfSpeech.verb),
	VBZ("VBZ","Verb, 3rd person singular present",SimplePartOfSpeech.verb),
	WDT("WDT","Wh-determiner",SimplePartOfSpeech.other),
	WP("WP","Wh-pronoun",SimplePartOfSpeech.noun),
	WP$("WP$","Possessive wh-pronoun",SimplePartOfSpeech.noun),
	WRB("WRB","Wh-adverb",SimplePartOfSpeech.adverb),
	
	// punctuation
	PUNC(".","punctuation, sentense closer",SimplePartOfSpeech.punctuation),
	COMMA(",","punctuation, comma",SimplePartOfSpeech.punctuation),
	COLON(":","punctuation, colon",SimplePartOfSpeech.punctuation),
	LPAREN("(","punctuation, left paren",SimplePartOfSpeech.punctuation),
	RPAREN(")","punctuation, tight paren",SimplePartOfSpeech.punctuation),

	// other
	OTHER("OTHER","other",SimplePartOfSpeech.other);

	
	// pos can be phrase, pos tag, or punctuation
	private final String description;
	/**
	 * Every constant passes a non-null category, so this is never null.
	 */
	private final SimplePartOfSpeech simplePartOfSpeech;
	// links directly to parse tag
	private final String value;
	/**
	 * Filled once by the static block and only read afterwards. Tag strings must stay unique,
	 * because put keeps the constant declared last for a repeated key.
	 */
	private static final Map<String, PartOfSpeech> nameToValueMap = new HashMap<String,PartOfSpeech>();

	static {
		// The map is filled here rather than in the constructor because Java does not let an enum
		// constructor touch non-constant static fields. By this point all constants exist, and
		// allOf visits them in declaration order.
		for (PartOfSpeech pos : EnumSet.allOf(PartOfSpeech.class)) {
			nameToValueMap.put(pos.value, pos);
		}
	}

	/**
	 * value is the parser tag used as the map key, and posLanguage becomes the simple category.
	 */
	PartOfSpeech(String value, String description, SimplePartOfSpeech posLanguage) {
		this.value = value;
		this.description = description;
		this.simplePartOfSpeech = posLanguage;
	}

	/**
	 * Joins tag, description and constant name, e.g. NN gives "NN-Noun, singular or mass - NN" and
	 * PUNC gives ".-punctuation, sentense closer - PUNC". Trailing spaces in some descriptions
	 * carry through.
	 */
	public String descriptionString() {
		return value + "-" + description + " - " + name();
	}

	public SimplePartOfSpeech getSimplePartOfSpeech() {
		return simplePartOfSpeech;
	}

	/**
	 * The lookup is exact and case-sensitive and never returns null: "nn", an unlisted tag, or
	 * null (HashMap allows a null key) all yield OTHER.
	 */
	public static PartOfSpeech getPOS(String value) {
		PartOfSpeech partOfSpeech = nameToValueMap.get(value);
		if (partOfSpeech == null) {
			partOfSpeech = OTHER;
		}
		return partOfSpeech;
	}
}
