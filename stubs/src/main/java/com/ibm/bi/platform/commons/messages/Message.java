// Stand-in for the host platform's messages: a key with its arguments, formatted from a bundle.
package com.ibm.bi.platform.commons.messages;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * A message: the key's text from its resource bundle, formatted with the arguments by
 * {@link MessageFormat}. Without the bundle or the key in it, the text is the key's name.
 */
public class Message {

    private final IMessageKey key;
    private final Object[] args;

    public Message(IMessageKey key, Object... args) {
        this.key = key;
        this.args = args;
    }

    /** The text in the given locale. */
    public String getMessage(Locale locale) {
        String pattern;
        try {
            pattern = ResourceBundle.getBundle(key.getBundleFileName(), locale).getString(key.getName());
        } catch (MissingResourceException e) {
            return key.getName();
        }
        return new MessageFormat(pattern, locale).format(args);
    }

    /** The text in the default locale. */
    @Override
    public String toString() {
        return getMessage(Locale.getDefault());
    }
}
