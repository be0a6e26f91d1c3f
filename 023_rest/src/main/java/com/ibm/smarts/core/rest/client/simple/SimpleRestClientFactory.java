package com.ibm.smarts.core.rest.client.simple;

import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;

/**
 * Hands out SimpleRestClients. All clients share one pooled Apache HttpClient, so connections to
 * a host are reused across calls; proxy and TLS settings come from the standard Java system
 * properties.
 */
public class SimpleRestClientFactory {

	/**
	 * At most 20 open connections to one route and 100 over all routes. A call beyond that waits
	 * for a free connection.
	 */
	private static final int MAX_CONNECTIONS_PER_ROUTE = 20;

	private static final int MAX_CONNECTIONS_TOTAL = 100;

	/**
	 * Built on first use of the class. The shared HTTP client is never closed, so it lives as long
	 * as the class does.
	 */
	private static final SimpleRestClientFactory INSTANCE = new SimpleRestClientFactory();

	private final CloseableHttpClient httpClient;

	private SimpleRestClientFactory() {
		httpClient = HttpClients.custom() //
		        .useSystemProperties() //
		        .setMaxConnPerRoute(MAX_CONNECTIONS_PER_ROUTE) //
		        .setMaxConnTotal(MAX_CONNECTIONS_TOTAL) //
		        .build();
	}

	public static SimpleRestClientFactory getInstance() {
		return INSTANCE;
	}

	/**
	 * A new client for one call; the caller closes it when it has read the response.
	 */
	public SimpleRestClient getClient(SimpleRestClientConfig config) {
		return new SimpleRestClient(httpClient, config);
	}
}
