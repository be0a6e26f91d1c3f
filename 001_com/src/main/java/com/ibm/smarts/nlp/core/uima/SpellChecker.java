package com.ibm.smarts.nlp.core.uima;

import edu.stanford.nlp.util.Pair;

import java.util.List;
import java.util.Locale;

/**
 * Entry static method call point to the Spell checker API  
 * 	
 */

public class SpellChecker {

	/**
	 * Checks if this is a misspelled word. 
	 * 
	 * @param word to be spell corrected and if needed
	 * @param locale of the input word
	 * @return list of pair of misspelled words and the corrected suggested list of words 
	 * 		   approximate to the misspelled one. Returns null if this is a correct word or it cannot be checked.
	 */
	public static List<Pair<String, List<String>>> correctSpelling(String word, Locale locale) {
		
		// Only the language subtag is used, so any region variant of "en" or "es" maps to the same
		// aid; a null locale throws.
		String langCode = locale.getLanguage();
		LWSpellAid aid = LWSpellAidManager.getInstance().getSpellAid(langCode);
		// Returns null when no aid is registered for the language or the word is filtered out, the
		// same value as a correct word.
		if (aid != null) {
	        if (aid.shouldCheckSpell(word)) {
	        	return aid.spellingCheck(word);
	        }
		}
        
		return null;
	}	
}
