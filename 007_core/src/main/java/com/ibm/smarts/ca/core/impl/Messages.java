package com.ibm.smarts.ca.core.impl;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * User-visible labels of the CA core clients (folder names, service names), read from the
 * messages bundle beside this class in the default locale.
 */
public class Messages {
    private static final String BUNDLE_NAME = "com.ibm.smarts.ca.core.impl.messages"; //$NON-NLS-1$

    /**
     * The bundle is loaded once, when the class initialises. A missing bundle file fails class
     * loading, not each lookup.
     */
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    private Messages() {
    }

    /**
     * A key missing from the bundle gives "!key!" instead of throwing.
     */
    public static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            // A caller can tell a missing key by the surrounding exclamation marks.
            return '!' + key + '!';
        }
    }
}
