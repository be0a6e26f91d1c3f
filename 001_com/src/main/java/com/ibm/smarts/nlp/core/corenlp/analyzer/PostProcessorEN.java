/*
 * English post-processor: sets the English locale and implements adjustHead as one pass over a
 * phrase's tokens that moves the IMPORTANT mark by pattern. The patterns cover -ing words, "by"
 * constructions, plural noun + TO + verb, adjectives before nouns, and noun-verb-noun runs. Later
 * rules can overwrite earlier ones. A final rule makes the rightmost token head when every token
 * is a noun.
 */
package com.ibm.smarts.nlp.core.corenlp.analyzer;

import com.ibm.smarts.nlp.api.grammar.PartOfSpeech;
import com.ibm.smarts.nlp.api.grammar.Significance;
import com.ibm.smarts.nlp.api.grammar.SimplePartOfSpeech;
import com.ibm.smarts.schema.TokenInfo;

import java.util.List;
import java.util.Locale;

public class PostProcessorEN extends PostProcessor {
	public static final String SPACE = " ";
	public static final String ING = "ing";
	public static final String BY = "by";

	public PostProcessorEN() {
		this.locale = Locale.ENGLISH;
	}

	@Override
	public void adjustHead(List<TokenInfo> tokens) {
		// currentHead is the last IMPORTANT token seen so far; newHead keeps its value across
		// iterations.
		TokenInfo currentHead = null;
		TokenInfo newHead = null;
		for(int i = 0; i < tokens.size(); i++) {
			if(tokens.get(i).getSignificance() == Significance.IMPORTANT) {
				currentHead = tokens.get(i);
			}
			// The -ing test comes first, so an -ing token never reaches the other branches; it
			// passes its own simple POS.
			if(tokens.get(i).getText().toLowerCase().endsWith(ING)) {
				adjustHeadSignificanceForVerb(tokens, tokens.get(i).getPOS());
			}
			else
			if(tokens.get(i).getLemma().equals(BY)) {
				// hack for "balance by account" => 'account'
				for(int j = i; j < tokens.size(); j++) {
					// The last MEDIUM NN token at or after "by" becomes the candidate; e.g.
					// "balance by account" moves IMPORTANT from balance to account, but only if a
					// head was seen by then.
					if(tokens.get(j).getSignificance() == Significance.MEDIUM && tokens.get(j).getPOSlocal().equals(PartOfSpeech.NN.toString())) {
						newHead = tokens.get(j);
					}
				}
				if(newHead != null && currentHead != null) {
					newHead.setSignificance(Significance.IMPORTANT);
					currentHead.setSignificance((Significance.MEDIUM));
				}
			}
			else if(tokens.get(i).getPOSlocal().equals(PartOfSpeech.NNS.toString()) && tokens.get(i).getSignificance() == Significance.MEDIUM) {
				// E.g. NNS + TO + IMPORTANT VB: the plural noun becomes head and the verb drops to
				// MEDIUM.
				if(i + 2 < tokens.size() && tokens.get(i+1).getPOSlocal().equals(PartOfSpeech.TO.toString()) && tokens.get(i+2).getPOSlocal().equals(PartOfSpeech.VB.toString())
						&& tokens.get(i+2).getSignificance() == Significance.IMPORTANT) {
					tokens.get(i).setSignificance(Significance.IMPORTANT);
					tokens.get(i+2).setSignificance(Significance.MEDIUM);
				}
			} else if(tokens.get(i).getPOSlocal().equals(PartOfSpeech.JJ.toString())) {
				// A JJ followed by NN/NNP/JJ/VBG passes the head to that token; a noun one further
				// on takes it instead, e.g. JJ NN NN ends with the third token IMPORTANT.
				if(i + 1 < tokens.size() && POS_NON_HEAD_NOUN_SIGULAR.contains(tokens.get(i+1).getPOSlocal())) {
					tokens.get(i).setSignificance(Significance.MEDIUM);
					tokens.get(i+1).setSignificance(Significance.IMPORTANT);
					if(i + 2 < tokens.size() && POS_NOUN.contains(tokens.get(i + 2).getPOSlocal())) {
						tokens.get(i+2).setSignificance(Significance.IMPORTANT);
						tokens.get(i+1).setSignificance(Significance.MEDIUM);
					}
				}
			} else if(POS_NOUN.contains(tokens.get(i).getPOSlocal()) && (i + 2 < tokens.size()) && (tokens.get(i + 1).getPOSlocal().equals(PartOfSpeech.VB.toString())) && (POS_NOUN.contains(tokens.get(i + 2).getPOSlocal()))) {
				// Noun-verb-noun makes all three MEDIUM, which can leave the phrase without an
				// IMPORTANT token.
				tokens.get(i).setSignificance(Significance.MEDIUM);
				tokens.get(i + 1).setSignificance(Significance.MEDIUM);
				tokens.get(i + 2).setSignificance(Significance.MEDIUM);
			}
		}
		// Runs last, so it overrides every rule above.
		adjustHeadsForAllNouns(tokens);
	}
	
	/**
	 * All nouns are considered phrase, the most right noun is the head.
	 * 
	 * <br> For example, for the phrase "South Korean defense export boom" the head token should be "boom".
	 * 
	 * @param tokens
	 */
	private void adjustHeadsForAllNouns(List<TokenInfo> tokens) {
		// Needs at least two tokens starting with a noun; e.g. NN NN NN runs j to 3, marks token 2
		// IMPORTANT and tokens 0-1 MEDIUM.
		if(tokens.size()>1 && POS_NOUN.contains(tokens.get(0).getPOSlocal())) {
			int j=1;
			boolean allNouns = true;
			for( ;j<tokens.size(); j++) {
				if(!POS_NOUN.contains(tokens.get(j).getPOSlocal())) {
					allNouns = false;
					break;
				}
			}
			if(allNouns) {
				tokens.get(j - 1).setSignificance(Significance.IMPORTANT);
				for(int i = 0; i<j-1; i++) {
					tokens.get(i).setSignificance(Significance.MEDIUM);
				}
			}
		}
	}
    /* pos for the passed token is verb "disassociating"/''ing'
    * look for the object of the phrase if it exists mark as head otherwise
    * the verb should be head.
    * */
	public static void adjustHeadSignificanceForVerb(List<TokenInfo> tokens, String pos) {
		// Noun case: the first MEDIUM/IMPORTANT token is the current head, and if it is an -ing
		// noun followed by a noun, the last later MEDIUM noun becomes head, e.g. "cooking rice"
		// heads on rice. Verb case: every IMPORTANT -ing verb that is not the last token is
		// demoted to MEDIUM.
		boolean foundRightHead = false;
		TokenInfo currentHead = null;
		TokenInfo newHead = null;
		if(pos.equals(SimplePartOfSpeech.noun.name())) {
			for(int i=0; i<tokens.size(); i++) {
				if((tokens.get(i).getSignificance() == Significance.MEDIUM || tokens.get(i).getSignificance() == Significance.IMPORTANT) && currentHead == null) {
					currentHead = tokens.get(i);
					if(posForNounCheck(tokens, i)) {
						foundRightHead = true;
					}
				} else if(tokens.get(i).getSignificance() == Significance.MEDIUM && tokens.get(i).getPOS().equals(SimplePartOfSpeech.noun.name())) {
					newHead = tokens.get(i);
				}
			}
			if(foundRightHead && newHead != null) {
				newHead.setSignificance(Significance.IMPORTANT);
				if(currentHead != null) {
					currentHead.setSignificance(Significance.MEDIUM);
				}
			}
		} else if(pos.equals(SimplePartOfSpeech.verb.name())) {
			for(int i=0; i<tokens.size(); i++) {
				if(tokens.get(i).getSignificance() == Significance.IMPORTANT) {
					currentHead = tokens.get(i);
					if(POSforVerbCheck(tokens, i)) {
						currentHead.setSignificance(Significance.MEDIUM);
					}
				}
			}
		}
	}

	private static boolean POSforVerbCheck(List<TokenInfo> tokens, int i) {
		// The last token never qualifies.
		if(tokens.size() == i + 1) {
			return false;
		}
		return (tokens.get(i).getPOS().equals(SimplePartOfSpeech.verb.name()) && tokens.get(i).getText().toLowerCase().endsWith(ING));
	}

	private static boolean posForNounCheck(List<TokenInfo> tokens, int i) {
		// The size check guards the i + 1 lookup below.
		if(tokens.size() == i + 1) {
			return false;
		}
		return (tokens.get(i).getPOS().equals(SimplePartOfSpeech.noun.name()) && tokens.get(i).getText().toLowerCase().endsWith(ING) && tokens.get(i + 1).getPOS().equals(SimplePartOfSpeech.noun.name()));
	}
}
