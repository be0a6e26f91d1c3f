/*
 * Holds the scheme, server, port, context path and headers used to reach the BI REST service, in a
 * form Jackson can build from JSON. The getDefault factories always use the context path /bi/v1
 * and a null headers map.
 */
package com.ibm.smarts.ca.core.rest.client;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ibm.smarts.core.exceptions.InternalException;
import com.ibm.smarts.core.util.ToString;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class is the serializable form of the BI REST client configuration
 * (context, scheme, server, port and headers).
 */
public class BIRestClientConfigInfo {
	
	/**
	 * Port used by the getDefault overload that takes no arguments.
	 */
	public final static int CA_DEFAULT_PORT = 9300;
	
    public final String context;
	public final String scheme;
	public final String server;
	public final int port;
	public final Map<String,List<String>> headers;
	
	/**
	 * In JSON input the server field is read from the property named host.
	 */
	@JsonCreator
	public BIRestClientConfigInfo(
			@JsonProperty("context") String context,
			@JsonProperty("scheme") String scheme,
			@JsonProperty("host") String server,
			@JsonProperty("port") int port,
			@JsonProperty("headers") Map<String,List<String>> headers) {
		this.context = context;
		this.scheme = scheme;
		this.server = server;
		this.port = port;
		this.headers = headers;
	}
	/**
	 * Uses the given headers map as it is, without copying it.
	 */
	public BIRestClientConfigInfo(BIRestClientConfigInfo config, Map<String,List<String>> headers) {
		this(config.context, config.scheme, config.server, config.port, headers);
	}
	/**
	 * Copies only the outer headers map, so adding or removing names leaves the source unchanged,
	 * while the value lists stay shared.
	 */
	public BIRestClientConfigInfo(BIRestClientConfigInfo config) {
		this(config.context, config.scheme, config.server, config.port,
				config.headers == null ? null : new HashMap<String,List<String>>(config.headers));
	}
	
	@Override
	public String toString() {
		return ToString.with(this)
				.field("scheme", scheme)
				.field("server", server)
				.field("port", port)
				.field("context", context)
				.get();
	}
	
	public static BIRestClientConfigInfo getDefault() {
		String scheme = "http";
		String server = "localhost";
		int port = CA_DEFAULT_PORT;
		return getDefault(scheme, server, port);
	}
	/**
	 * Scheme, host and port come from java.net.URI. A URL without an explicit port gives -1, and a
	 * syntax error is rethrown as InternalException.
	 */
	public static BIRestClientConfigInfo getDefault(String hostUrl) {
		URI hostUri;
		try {
			hostUri = new URI(hostUrl);
		} catch (URISyntaxException e) {
			throw new InternalException(e, "Invalid host URL "+hostUrl);
		}
		String scheme = hostUri.getScheme();
		String server = hostUri.getHost();
		int port = hostUri.getPort();
		return BIRestClientConfigInfo.getDefault(scheme, server, port);
	}
	/**
	 * The context is always /bi/v1, and the headers map is null.
	 */
	public static BIRestClientConfigInfo getDefault(String scheme, String server, int port) {
		String context = "/bi/v1";
		Map<String, List<String>> headers = null;
		BIRestClientConfigInfo ret = new BIRestClientConfigInfo(context, scheme, server, port, headers);
		return ret;
	}
}
