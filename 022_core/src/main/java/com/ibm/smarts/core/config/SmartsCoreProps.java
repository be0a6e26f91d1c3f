package com.ibm.smarts.core.config;

import java.io.File;
import java.util.Properties;

/**
 * Properties specific to the smarts-core framework. 
 */
public class SmartsCoreProps {
    
    /** 
     * property key to change the temp folder.
     * Defaults to {@code temp/smarts}
     */
    public static final String KEY_TEMP_FOLDER = "smarts.core.tempFolder";
    
    /**
     * property key to change the config folder.
     * Defaults to {@code ./configuration/smarts}
     */
    public static final String KEY_CONFIG_FOLDER = "smarts.core.configFolder";
    
    /**
     * Property key to change the logs folder.
     * Defaults to {@code ./build/logs} 
     */
    public static final String KEY_LOGS_FOLDER = "smarts.core.logsFolder";

    /** Property key to activate column embedding. 
     * Defaults to {@code true}
     */
    public static final String KEY_COLUMN_EMBEDDING_SYSTEM = "smarts.core.column.embedding";

    /**
     * Property key to activate the question generator. 
     * Defaults to {@code true}
     */
    public static final String KEY_QUESTION_GENERATOR_SYSTEM = "smarts.core.question.generator";

    /**
     * Property key to switch on performance logging. 
     * Defaults to {@code false}. 
     */
    public static final String KEY_PERFROMANCE_LOGGING = "smarts.core.performance.logging";
    
    /**
     * Property key to control extraction of ML features globally. 
     * Defaults to {@code false}. 
     */
    public static final String KEY_FEATURE_EXTRACTION_ENABLED = "smarts.feature.extraction.enabled";
    
    /**
     * Property key to control how ML features are extracted. 
     */
    public static final String KEY_FEATURE_EXTRACTOR = "smarts.feature.extractor";
    
    
    
    /** Default temporary folder. */
    public static final String DEFAULT_TEMP_FOLDER = "temp" + File.separator + "smarts";

    /** Default configuration folder. */
    public static final String DEFAULT_CONFIG_FOLDER = "." + File.separator + "configuration" + File.separator + "smarts";
    
    /** Default logs folder. */
    public static final String DEFAULT_LOGS_FOLDER = "." + File.separator + "build" + File.separator + "logs";
    
    
    /** Default property value for {@link #KEY_PERFROMANCE_LOGGING}. */
    public static final String DEFAULT_PERFORMANCE_LOGGING = "false";
    
    /** Default column embedding system. */
    public static final String DEFAULT_COLUMN_EMBEDDING_SYSTEM = "true";
    
    /** Default question generator system. */
    public static final String DEFAULT_QUESTION_GENERATOR_SYSTEM = "true";
    
    /** Default global feature extraction. */
    public static final String DEFAULT_FEATURE_EXTRACTION_ENABLED = "false";

    /** Returns default config properties. */
    public static Properties getDefaultConfig() {
        // Returns a new instance per call. The feature extractor key gets no default, so it reads
        // as null unless it is configured.
        Properties props = new Properties();
        // Folder defaults are relative paths joined with File.separator, e.g. "temp/smarts" on
        // Unix and "temp\smarts" on Windows, so they resolve against the working directory.
        props.setProperty(KEY_TEMP_FOLDER,              DEFAULT_TEMP_FOLDER);
        props.setProperty(KEY_CONFIG_FOLDER,            DEFAULT_CONFIG_FOLDER);
        props.setProperty(KEY_LOGS_FOLDER,              DEFAULT_LOGS_FOLDER);
        // Switches are stored as the strings "true" or "false", and turning them into booleans is
        // left to whoever reads them.
        props.setProperty(KEY_PERFROMANCE_LOGGING,      DEFAULT_PERFORMANCE_LOGGING);
        props.setProperty(KEY_COLUMN_EMBEDDING_SYSTEM,  DEFAULT_COLUMN_EMBEDDING_SYSTEM);
        props.setProperty(KEY_QUESTION_GENERATOR_SYSTEM,DEFAULT_QUESTION_GENERATOR_SYSTEM);
        // Global feature extraction is off by default, while column embedding and the question
        // generator are on.
        props.setProperty(KEY_FEATURE_EXTRACTION_ENABLED, DEFAULT_FEATURE_EXTRACTION_ENABLED);
        
        return props;
    }
}
