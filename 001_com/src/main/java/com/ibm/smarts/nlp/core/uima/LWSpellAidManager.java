/*
 * Keeps one process-wide registry of spell aids keyed by language code. The registry is filled
 * once, when the class initializes, with an English aid that checks only ASCII words and a Spanish
 * aid. Callers take the single manager and look up an aid by exact code; dispose() shuts each
 * registered aid down and empties the registry.
 */
package com.ibm.smarts.nlp.core.uima;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

/**
 * SpellingAidManager manages the currently supported SplingAid instances.
 */
public class LWSpellAidManager {

	private static final LWSpellAidManager MANAGER = new LWSpellAidManager();
	
	private final static Map<String, LWSpellAid> SPELLAID_REGISTRY = new HashMap<String, LWSpellAid>(1);
	
	static {
		Properties propsEN = new Properties();
		propsEN.setProperty(LWSpellAid.LANGUAGE, LWSpellAid.ENGLISH);
		propsEN.setProperty(LWSpellAid.DICTIONARY, LWSpellAid.ENGLISH_DICTIONARY);
		propsEN.setProperty(LWSpellAid.CHECK_ONLY_ASCII, "TRUE");
		register(Locale.ENGLISH.getLanguage(), new LWSpellAidImpl(propsEN));
		
		Properties propsES = new Properties();
		propsES.setProperty(LWSpellAid.LANGUAGE, LWSpellAid.SPANISH);
		propsES.setProperty(LWSpellAid.DICTIONARY, LWSpellAid.SPANISH_DICTIONARY);
		register(Locale.forLanguageTag(LWSpellAid.SPANISH).getLanguage(), new LWSpellAidImpl(propsES));
	}
	
	static void register(String language, LWSpellAid aid) {
		
		// An aid that its initialization left unavailable is not registered, so getSpellAid
		// returns null for that language.
		if (aid != null && aid.isAvailable()) {
			SPELLAID_REGISTRY.put(language, aid);
		}
	}
	
	public LWSpellAid getSpellAid(String languageCode) {
		return SPELLAID_REGISTRY.get(languageCode);
	}
	
	public static LWSpellAidManager getInstance() {
		return MANAGER;
	}
	
	public void dispose() {
		
		for(String key : SPELLAID_REGISTRY.keySet()) {
			SPELLAID_REGISTRY.get(key).dispose();
		}
		
		SPELLAID_REGISTRY.clear();
	}
}
