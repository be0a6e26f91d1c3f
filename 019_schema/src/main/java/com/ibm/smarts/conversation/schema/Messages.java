package com.ibm.smarts.conversation.schema;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Texts of the conversation replies, read from conversation_messages.properties beside this class.
 * Most texts are String.format patterns (%s, %d, %1$s); the column filter texts and
 * "ShowColumnsIntentHandler.UnknownColumnsHasSources" are NLG realiser templates ({0}, #list).
 */
public class Messages {

	private static final Logger LOGGER = LoggerFactory.getLogger(Messages.class);

	private static final String BUNDLE_NAME = "com.ibm.smarts.conversation.schema.conversation_messages"; //$NON-NLS-1$

	/**
	 * The bundle is loaded once, for the default locale, when the class is first used. A missing
	 * bundle file makes that first use fail.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
		// prevent instantiation
	}

	/**
	 * A missing key gives "!key!" instead of throwing, so a reply with a gap in the bundle still
	 * goes out, and the gap shows. The result is never null.
	 */
	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			LOGGER.warn("No conversation message for key {}", key);
			// For example, key "Foo.Bar" gives "!Foo.Bar!".
			return '!' + key + '!';
		}
	}
}
