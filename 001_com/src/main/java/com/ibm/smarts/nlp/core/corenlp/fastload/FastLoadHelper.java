package com.ibm.smarts.nlp.core.corenlp.fastload;

/**
 * Settings of the CoreNLP fast loader, read from system properties.
 */
public class FastLoadHelper {

    /**
     * System property that switches CoreNLP pipelines to {@link StanfordCoreNLPFastLoad}.
     */
    public static final String KEY_USE_FAST_LOADER = "smarts.nlp.corenlp.fastload";

    /**
     * System property naming the folder where precomputed parser values are cached.
     */
    public static final String KEY_CACHE_FOLDER = "smarts.nlp.corenlp.fastload.cacheFolder";

    /**
     * Holds only static settings and is never instantiated.
     */
    private FastLoadHelper() {
    }

    /**
     * Returns null when no cache folder is set, in which case nothing is cached.
     */
    public static String getCacheFolder() {
        return System.getProperty(KEY_CACHE_FOLDER);
    }

    /**
     * The fast loader is used only when the system property is "true".
     */
    public static boolean useFastLoader() {
        // Boolean.getBoolean gives false when the property is unset or holds anything but "true",
        // case ignored.
        return Boolean.getBoolean(KEY_USE_FAST_LOADER);
    }
}
