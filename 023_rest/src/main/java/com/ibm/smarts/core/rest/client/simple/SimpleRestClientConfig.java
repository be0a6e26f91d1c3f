package com.ibm.smarts.core.rest.client.simple;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

/**
 * Settings of a SimpleRestClient: the address that relative paths are resolved against and the
 * headers sent with every request.
 */
public class SimpleRestClientConfig {

	/**
	 * Keyed by lower-case name, since header names are case-insensitive; insertion order is kept.
	 */
	private final Map<String, Header> requestHeaders = new LinkedHashMap<>();

	public SimpleRestClientConfig() {
	}

	/**
	 * The address (protocol, host, port and optional path) put in front of paths that are not
	 * full URLs. None by default, so such a client can only be given full URLs; subclasses
	 * override this.
	 */
	public String getDefaultAddress() {
		return null;
	}

	/**
	 * Sets a header for every request, replacing any earlier value of the same name.
	 */
	public void setRequestHeader(String name, String value) {
		// Locale.ROOT keeps the key stable under any default locale. A later call spelled in
		// another case replaces the header and its spelling, but keeps its first position.
		requestHeaders.put(name.toLowerCase(Locale.ROOT), new BasicHeader(name, value));
	}

	/**
	 * A copy of the headers, in the order they were first set.
	 */
	public Collection<Header> getRequestHeaders() {
		// Callers get a copy, so changing it does not change the config.
		return new ArrayList<>(requestHeaders.values());
	}
}
