/*
 * Shared string constants for the REST layer: the config file location, property keys with their
 * default values, the thread-pool size property key, and the field names and empty-object body
 * used in JSON responses.
 */
package com.ibm.smarts.common.rest.constants;

public class RestServiceConstants {

	public static final String KEY_THREAD_POOL_SIZE =  "smarts.core.threadPoolSize";

	// Filesystem location of config properties file                                                
	public static final String CONFIG_DIR = "/config";
	public static final String CONFIG_FILENAME = "config.properties";

	/**
	 * Property keys for two directories; their fallback values are the defaults declared just
	 * below.
	 */
	public static final String KEY_SMARTS_ES_DIR = "smarts-es-dir";
	public static final String KEY_LW_CONFIG_DIR = "lw-config-dir";
	public static final String DEFAULT_SMARTS_ES_DIR = "./smarts-es";
	public static final String DEFAULT_LW_CONFIG_DIR = ".";
	public static final String DEFAULT_STANDALONE_COLUMN_EMBEDDING_SYSTEM = "false";
	public static final String DEFAULT_STANDALONE_QUESTION_GENERATOR_SYSTEM = "false";
	
	/**
	 * Field names under which handleException writes the error body.
	 */
	public static final String ERROR = "error";
	public static final String ERROR_CODE = "error_code";
	public static final String STATUS = "status";
	public static final String MESSAGE = "message";
	/**
	 * Body that createResponse sends when given a null object.
	 */
	public static final String EMPTY_JSON = "{}" ;
	
}
