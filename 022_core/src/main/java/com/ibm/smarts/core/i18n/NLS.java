package com.ibm.smarts.core.i18n;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base class for message bundles.
 * <p>
 * A subclass names its bundle in the constructor, as a resource path without the ".properties"
 * ending (for example "/com/ibm/smarts/core/messages/core_messages"), and declares one
 * {@code public final Message x = null;} field per message. {@link #get(Class, String)} creates
 * the subclass for a locale and fills every Message field from the bundle entry with the field's
 * name.
 * <p>
 * The bundle is read in the usual fallback order: the base file first, then
 * "_&lt;language&gt;", "_&lt;language&gt;_&lt;country&gt;" and so on, each overriding the entries
 * of the one before. Texts use the {@link MessageFormat} syntax, so "{0}" is the first argument
 * and a single quote has to be written twice.
 */
public abstract class NLS {

    private static final Logger LOGGER = LoggerFactory.getLogger(NLS.class);

    /**
     * One filled instance per bundle class and locale string; they never change once built.
     */
    private static final ConcurrentHashMap<String, NLS> CACHE = new ConcurrentHashMap<>();

    /**
     * One message of a bundle: the field name it was loaded for and its text.
     */
    public static class Message {
        /**
         * The bundle key, which is also the name of the field that holds the message. REST error
         * bodies send it as the error code.
         */
        public final String name;
        public final String text;
        public final Locale locale;

        public Message(String name, String text, Locale locale) {
            this.name = name;
            this.text = text;
            this.locale = locale;
        }

        /**
         * Formats the text with the arguments, e.g. "Bad JSON: {0}" bound to "[1" gives
         * "Bad JSON: [1". Missing arguments leave their placeholder as is, extra ones are ignored.
         */
        public String bind(Object... params) {
            // MessageFormat is not thread-safe, so each call makes its own.
            MessageFormat mf = new MessageFormat(text, locale);
            // A null array, as from bind((Object[]) null), formats the same as no arguments.
            String ret = mf.format(params != null ? params : new Object[0]);
            return ret;
        }

        @Override
        public String toString() {
            return text;
        }
    }

    /**
     * Resource path of the bundle, without the ".properties" ending.
     */
    public final String bundlePath;

    protected NLS(String bundlePath) {
        this.bundlePath = bundlePath;
    }

    /**
     * Returns the messages of the bundle class for the locale (a Locale.toString() form such as
     * "en" or "fr_CA"), creating and filling them on first use.
     */
    @SuppressWarnings("unchecked")
    public static <T extends NLS> T get(Class<?> clazz, String locale) {
        // The key joins the class name and the locale string. So "en" and "en_US" get separate
        // instances even when they read the same files, and a null locale gives the key
        // "<class>|null".
        String key = clazz.getName() + "|" + locale;
        // computeIfAbsent runs load at most once per key, and other callers of the same key wait
        // for it. If load throws, nothing is cached, so the next call tries again.
        NLS ret = CACHE.computeIfAbsent(key, k -> load(clazz, locale));
        // The cast is unchecked: T is whatever the caller assigns the result to. A mismatch
        // therefore fails with a ClassCastException at the caller, not here.
        return (T) ret;
    }

    private static NLS load(Class<?> clazz, String localeString) {
        NLS nls;
        try {
            // The subclass needs a no-argument constructor. A class that is not an NLS fails here
            // through the ClassCastException.
            nls = (NLS) clazz.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new IllegalStateException("Cannot create message bundle class " + clazz.getName(), e);
        }
        Locale locale = toLocale(localeString);
        Properties props = readBundle(clazz, nls.bundlePath, locale);

        // The fields are final and set to null by the subclass's initializers, which have run by
        // now, so they are filled here after construction.
        for (Class<?> c = clazz; c != null && c != NLS.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                // Static fields and fields of any other type are left alone.
                if (field.getType() != Message.class || Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                String name = field.getName();
                String text = props.getProperty(name);
                // A missing key does not fail the load. The field still gets a Message whose text
                // names the key and the bundle, so a filled field is never null.
                if (text == null) {
                    LOGGER.warn("Message '" + name + "' is missing from bundle " + nls.bundlePath);
                    text = "Missing message: " + name + " in: " + nls.bundlePath;
                }
                try {
                    // setAccessible lets the final instance field be written after construction.
                    field.setAccessible(true);
                    field.set(nls, new Message(name, text, locale));
                } catch (ReflectiveOperationException | RuntimeException e) {
                    throw new IllegalStateException("Cannot set message field " + c.getName() + "." + name, e);
                }
            }
        }
        return nls;
    }

    /**
     * Reads the base file and then each more specific locale file over it; files that do not
     * exist are skipped.
     */
    private static Properties readBundle(Class<?> clazz, String bundlePath, Locale locale) {
        List<String> suffixes = new ArrayList<>();
        suffixes.add("");
        StringBuilder sb = new StringBuilder();
        // Parts are taken left to right, and the walk stops at the first empty one. For example,
        // "fr_CA" reads "", "_fr" and "_fr_CA", while a locale with a country but no language
        // reads only the base file.
        for (String part : new String[] { locale.getLanguage(), locale.getCountry(), locale.getVariant() }) {
            if (part.isEmpty()) {
                break;
            }
            sb.append("_").append(part);
            suffixes.add(sb.toString());
        }

        Properties ret = new Properties();
        boolean found = false;
        for (String suffix : suffixes) {
            String path = bundlePath + suffix + ".properties";
            // A path starting with "/" is absolute on the class path; any other path is resolved
            // against the package of the bundle class.
            try (InputStream is = clazz.getResourceAsStream(path)) {
                if (is == null) {
                    continue;
                }
                found = true;
                try (Reader reader = new InputStreamReader(is, StandardCharsets.UTF_8)) {
                    // Every file loads into the same Properties, so keys of a more specific file
                    // replace those read before it.
                    ret.load(reader);
                }
            } catch (IOException e) {
                // A file that fails to read is logged and skipped. Any entries it loaded before
                // the failure stay.
                LOGGER.error("Failed to read message bundle " + path, e);
            }
        }
        if (!found) {
            LOGGER.warn("No message bundle found at " + bundlePath + ".properties");
        }
        return ret;
    }

    /**
     * Turns a Locale.toString() form back into a Locale; script parts such as "#Hans" are left
     * out. A null or empty string gives the root locale.
     */
    private static Locale toLocale(String localeString) {
        // Empty parts keep their slot. For example, "en__POSIX" gives language "en", no country
        // and variant "POSIX".
        String[] parts = (localeString != null) ? localeString.split("_", -1) : new String[0];
        String language = parts.length > 0 ? parts[0] : "";
        String country = parts.length > 1 ? parts[1] : "";
        // Locale.toString() writes a script after "#", as in "zh_CN_#Hans", so that part is
        // dropped. Anything after a fourth part is ignored.
        String variant = (parts.length > 2 && !parts[2].startsWith("#")) ? parts[2] : "";
        return new Locale(language, country, variant);
    }
}
