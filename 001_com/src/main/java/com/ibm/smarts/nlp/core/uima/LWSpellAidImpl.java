package com.ibm.smarts.nlp.core.uima;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Dictionary;
import com.ibm.dltj.SpellCheckerSession;
import com.ibm.dltj.nondeterm.AdvancedLookupDriver;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.util.Locale;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 *This pre processing component encapsulates the DLTJ spell checking. Initially, it setups the environment to start the spelling checking.
 *It also checks if the current request is suitable for spell checking (empty words, and non-ASCII words when only ASCII is
 *checked, are not spell checked).
 *It returns the list of misspelled words, each paired with a list of suggested corrections. 
 *
 *	
 */

public class LWSpellAidImpl extends LWSpellAid {
	private static final Logger LOGGER = LoggerFactory.getLogger(LWSpellAidImpl.class);
	
	/**
	 * One shared encoder serves all instances; CharsetEncoder is not thread-safe, so
	 * canEncode calls are serialized.
	 */
	private static CharsetEncoder asciiEncoder = Charset.forName("US-ASCII").newEncoder(); // or "ISO-8859-1" for ISO Latin 1
	private boolean checkOnlyAscii = false;

	LWSpellAidImpl() {
		super();
		init(null);
	}
	
	LWSpellAidImpl(Properties props) {
		super();
		init(props);
	}
	
	/**
	 * Initializes the spell checking process. It creates the spell checker session instance, which is the central API entry point for performing lookup operations on words.
	 * It uses a internal dictionary to look for misspelled words.
	 */
	private void init(Properties props) {    
    
		// If no dictionary to be used is passed, use English as the default language
		String localeCode = "en";
		
		// Without properties the language stays "en"; a present property with no language key also
		// falls back to "en".
		if ( props != null ) {
			localeCode = props.getProperty(LWSpellAid.LANGUAGE, "en");
		}
		Locale locale = Locale.forLanguageTag(localeCode);

		if ( props != null ) {
			// Only the exact text "true", in any case, enables the ASCII-only check; any other
			// value leaves it off.
			String bool = props.getProperty(LWSpellAid.CHECK_ONLY_ASCII, "FALSE");
			checkOnlyAscii = Boolean.parseBoolean(bool);
		}
		
		// The stream is closed when this block ends, so the dictionary must be fully read in its
		// constructor.
		try(InputStream dictionaryStream = getDictionaryStream(props)) {
			Dictionary lexDictionary = new Dictionary(dictionaryStream, 1);
			mSpellCheckDictionaries = new Dictionary[] { lexDictionary };
			mAdvancedLookupDriver = new AdvancedLookupDriver(mSpellCheckDictionaries);
			// The session is keyed by the language subtag only, so "en-US" and "en" set up the
			// same way.
			mSpellCheckSession = new SpellCheckerSession(mSpellCheckDictionaries, locale.getLanguage());
			mSpellCheckSession.open();
			// Set last, so a failure in any step before leaves the aid unavailable and the manager
			// will not register it.
			mIsAvailable = true;
		} catch (IOException e) {
			// An IOException from the stream, opening or closing, is only logged; the aid may
			// already be available if it came from close.
			LOGGER.error("failed to close dictionary input stream", e);
		} catch (DLTException e) {
			// A dictionary that cannot be built stops construction with a runtime exception,
			// unlike an I/O failure.
			throw new UIMAServiceProviderException("failed to create new dictionary", e);
		}
	}
	
    private InputStream getDictionaryStream(Properties props) {
    	
		// With no properties, or no dictionary key, the English dictionary is loaded regardless of
		// the language.
		String dictionary = LWSpellAid.ENGLISH_DICTIONARY;
		if (props != null) {
			dictionary = props.getProperty(LWSpellAid.DICTIONARY, LWSpellAid.ENGLISH_DICTIONARY);
		}	
		
		return UIMAResourceHelper.getInputStream(UIMAServiceProvider.getDatapath(),  dictionary);
    }
    
    /**
	 * @see com.ibm.smarts.nlp.core.uima.LWSpellAid#shouldCheckSpell(java.lang.String)
	 */
	@Override
	public boolean shouldCheckSpell(String word) {
		// If the dictionary we're using supports only ASCII characters, do not pass 
		// the word to DLT if it contains any other character.
		if (super.shouldCheckSpell(word)) {
			if (checkOnlyAscii) {
				// Non-ASCII words are skipped entirely when checkOnlyAscii is on, so they are
				// never reported as misspelled.
				return isPureAscii(word);
			}
			else {
				return true;
			}
		}
		
		return false;
	}
	
	private static synchronized boolean isPureAscii(String v) {
	    return asciiEncoder.canEncode(v);
	}
}
