/*
 * Defines the property keys and default values for the REST server's protocol, host, port, service
 * path, client idle timeout and thread-pool sizes, and builds a Properties object holding all
 * seven defaults.
 */
package com.ibm.smarts.core.rest.server.config;

import java.util.Properties;

/**
 * Constants and default configuration {@link Properties} for the REST server.
 */
public class RestServerProps {

	public static final String KEY_PROTOCOL = "smarts.rest.protocol";
	public static final String KEY_PORT = "smarts.rest.port";
	public static final String KEY_HOST = "smarts.rest.host";
	public static final String KEY_SERVICE_PATH = "smarts.rest.servicePath";
	
	/**
	 * The value is read as a number of seconds, as the key suffix shows.
	 */
	public static final String KEY_CLIENT_TIMEOUT = "smarts.rest.client.idleTimeout.seconds";
	
	public static final String KEY_CORE_POOL_SIZE = "smarts.rest.corePoolSize";
	public static final String KEY_MAX_POOL_SIZE = "smarts.rest.maxPoolSize";
	
	private static final String DEFAULT_PROTOCOL = "http";
	private static final String DEFAULT_HOST = "localhost";
	private static final String DEFAULT_PORT = "8089";
	private static final String DEFAULT_SERVICE_PATH = "/api";
	
	private static final String DEFAULT_CLIENT_TIMEOUT = "30";
	
	
	/**
	 * Core size 4 and max size 8 keep the default core pool no larger than the max pool.
	 */
	private static final String DEFAULT_CORE_POOL_SIZE = "4";
	private static final String DEFAULT_MAX_POOL_SIZE = "8";

	//Intellij inspector.
	@SuppressWarnings("SpellCheckingInspection")
	public static Properties getDefaultConfig() {
		// A new Properties is built on each call, so a caller can override entries without
		// changing the defaults another caller gets. Every value is stored as a String, so numeric
		// settings such as port "8089" must be parsed by the reader.
		Properties props = new Properties();
		props.setProperty(KEY_PORT, DEFAULT_PORT);
		props.setProperty(KEY_PROTOCOL, DEFAULT_PROTOCOL);
		props.setProperty(KEY_MAX_POOL_SIZE, DEFAULT_MAX_POOL_SIZE);
		props.setProperty(KEY_CORE_POOL_SIZE, DEFAULT_CORE_POOL_SIZE);
		props.setProperty(KEY_CLIENT_TIMEOUT, DEFAULT_CLIENT_TIMEOUT);
		props.setProperty(KEY_SERVICE_PATH, DEFAULT_SERVICE_PATH);
		props.setProperty(KEY_HOST, DEFAULT_HOST);
		return props;
	}
}
