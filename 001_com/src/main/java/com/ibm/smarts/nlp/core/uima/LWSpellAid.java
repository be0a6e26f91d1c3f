package com.ibm.smarts.nlp.core.uima;

import com.ibm.dltj.Dictionary;
import com.ibm.dltj.MisspeltWord;
import com.ibm.dltj.SpellCheckerSession;
import com.ibm.dltj.nondeterm.AdvancedLookupDriver;

import edu.stanford.nlp.util.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 
 *This pre processing component encapsulates the DLTJ spell checking. Initially, it setups the environment to start the spelling checking.
 *It also checks if the current request is suitable for spell checking (null or empty words are not spell checked).
 *It returns the list of misspelled words, each paired with a list of suggested corrections. 
 *
 *	
 */

public abstract class LWSpellAid {


	// LWSpellAid properties
	static final String LANGUAGE = "language";
	static final String DICTIONARY = "dictionary";
	static final String ENGLISH_DICTIONARY = "dictionary/0/en-XX-LLex-7030.dic";
	static final String SPANISH_DICTIONARY = "dictionary/10/es-ES-LLex-7006.dic";
	static final String ENGLISH = "en";
	static final String SPANISH = "es";
	static final String CHECK_ONLY_ASCII = "checkOnlyAscii";

	protected Dictionary[] mSpellCheckDictionaries = null;
    protected SpellCheckerSession  mSpellCheckSession = null;
    protected AdvancedLookupDriver mAdvancedLookupDriver = null;
    protected boolean mIsAvailable = false;
    protected static final int MAX_SUGGESTION = 3;
    
    /**
	 * Override this in case if some words shouldn't be check.
	 * 
	 * @param word.
	 * @return true if the word should be spell checked.
	 */
    public boolean shouldCheckSpell(String word) {
    	return ((word != null) && !word.isEmpty());
    }
    
	/**
	 * Performs the spelling check for the input word. If the spell checker is available,
	 * executes the spell checking operation, else returns null.
	 * 
	 * @param toCheck the word to be spell checked
	 * @return List<Pair<String, List<String>>> a Pair which contains: a misspelled word and a
	 *         suggested list of words that may reflect the misspelled word context. The list of pairs contains all misspelled words;
	 *         null is returned if no word is misspelled, the checker is unavailable or an error occurs.
	 */
    public List<Pair<String, List<String>>> spellingCheck(String toCheck) {
    	
    	// mIsAvailable is set only once the session opened, so the fields used below are non-null
    	// past this point.
    	if (!isAvailable()) return null;
    	
    	try {
	    	List<Pair<String, List<String>>> results = null;
	    	
			// Each MisspeltWord carries start and end offsets into toCheck, used below with
			// substring, so end is exclusive.
			List<MisspeltWord> list = mSpellCheckSession.checkSpelling(toCheck);//each word's error start and end char position
			
			// No misspellings yield null, not an empty list, so callers must null-check the
			// result.
			if (list == null || list.isEmpty()) return results;
			
			results = new ArrayList<Pair<String, List<String>>>(list.size());
			for (MisspeltWord w : list) {
				String spellError = toCheck.substring(w.start,  w.end);//wrong word
				Pair<String, List<String>> pair = new Pair<String, List<String>>();
				pair.setFirst(spellError);
				// Asks for at most MAX_SUGGESTION (3) candidates; the 2 is passed as is to the
				// lookup driver.
				String[] suggested = mAdvancedLookupDriver.match(spellError, 2, MAX_SUGGESTION);
				if (suggested != null && suggested.length > 0) {
					// Arrays.asList gives a fixed-size list over the array, so callers cannot add
					// to or remove from it.
					List<String> suggestedList = Arrays.asList(suggested);
					pair.setSecond(suggestedList);
				} else
					pair.setSecond(new ArrayList<String>(0));
				results.add(pair);
			}
			
			return results;
    	}
    	catch (Exception e) {
    		e.printStackTrace();
    		return null;
    	}
    }
    
	/**
	 * Must only be called after a successful init; on an unavailable aid mSpellCheckSession is
	 * null and close() throws.
	 */
	void dispose() {
		// The session is closed before it is disposed, and only then are the references dropped
		// and the aid marked unavailable.
		mSpellCheckSession.close();
		mSpellCheckSession.dispose();
		mSpellCheckDictionaries = null;
		mAdvancedLookupDriver = null;
		mSpellCheckSession = null;
		mIsAvailable = false;
	}

    public boolean isAvailable() {
    	return mIsAvailable;
	}   
}
