/*
 * Holds the property key names and default values for the NLP component's configuration;
 * getDefaultConfig packages the three defaults into Properties.
 */
package com.ibm.smarts.nlp.core.config;

import java.io.File;
import java.util.Properties;

public class NLPProps {

    public static final String KEY_NLP_LIBS_FOLDER = "smarts.nlp.libs.folder";

    public static final String KEY_NLP_UIMA_DATAPATH = "smarts.nlp.uima.datapath";
    public static final String KEY_NLP_UIMA_DESCRIPTOR = "smarts.nlp.uima.descriptor";

    public static final String DEFAULT_NLP_LIBS_FOLDER = File.separator + "nlp";
    public static final String DEFAULT_NLP_UIMA_DATAPATH = File.separator + "lw" + File.separator + "config"
            + File.separator + "resources";
    public static final String DEFAULT_NLP_UIMA_DESCRIPTOR = File.separator + "LWAnnotator1.xml";


    /**
     * Returns a new Properties on every call. With "/" as the file separator, the defaults are
     * "/nlp", "/lw/config/resources" and "/LWAnnotator1.xml".
     */
    public static Properties getDefaultConfig() {
        Properties defaultConfig = new Properties();
        defaultConfig.setProperty(KEY_NLP_LIBS_FOLDER, DEFAULT_NLP_LIBS_FOLDER);
        defaultConfig.setProperty(KEY_NLP_UIMA_DATAPATH, DEFAULT_NLP_UIMA_DATAPATH);
        defaultConfig.setProperty(KEY_NLP_UIMA_DESCRIPTOR, DEFAULT_NLP_UIMA_DESCRIPTOR);
        return defaultConfig;
    }
}
