package com.ibm.smarts.store.api.config;

import java.util.Locale;

/**
 * Selects a store: the type of its records and the locale whose index and schema it uses. Both
 * are public final and fixed at construction.
 */
public class StoreConfig {
	public final Locale locale;
	public final TypeName typeName;

	/**
	 * Neither argument is checked. A null locale fails only when isLocale is called.
	 */
	public StoreConfig(Locale locale, TypeName typeName) {
		this.locale = locale;
		this.typeName = typeName;
	}

	/**
	 * Compares the language only, so "en" matches both en and en_US.
	 */
	public boolean isLocale(String language) {
		// Case-sensitive. Locale keeps the language in lower case, so pass "en", not "EN".
		return locale.getLanguage().equals(language);
	}
}
