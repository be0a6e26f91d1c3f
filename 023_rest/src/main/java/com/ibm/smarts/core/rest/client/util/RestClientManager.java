/*
 * Keeps one REST client per client type for a request context, creates each lazily and closes them
 * together. getClientManager looks up an ObjectCreator stored under the given request attribute
 * and asks it for a manager. It throws InternalException when the creator is absent or returns
 * null. The constructor reads the call-context factory from the request context attribute
 * "com.ibm.smarts.rest.restCallContextFactory".
 */
package com.ibm.smarts.core.rest.client.util;

import com.ibm.smarts.core.exceptions.InternalException;
import com.ibm.smarts.core.rest.client.RestClient;
import com.ibm.smarts.core.types.TypedString;
import com.ibm.smarts.core.util.ObjectCreator;
import com.ibm.smarts.core.util.RequestContext;

import java.io.Closeable;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RestClientManager implements Closeable {

	private static final Logger LOGGER = LoggerFactory.getLogger(RestClientManager.class);

	public static class ClientManagerCreator implements ObjectCreator<RestClientManager> {
		public static ClientManagerCreator from(RestClientManager clientManager) {
			return new ClientManagerCreator();
		}
		@Override
		public RestClientManager create(RequestContext requestContext) {
			return new RestClientManager(requestContext);
		}
	}

	public static class RestClientType extends TypedString {
		public RestClientType(String value) {
			super(value);
		}
	}

	public static <T> T getClientManager(RequestContext requestContext, Class<T> clazz, String clientManagerRequestAttributeName) {
		@SuppressWarnings("unchecked")
		ObjectCreator<T> creator = (ObjectCreator<T>)requestContext.getRequestAttribute(clientManagerRequestAttributeName);
		if (creator != null) {
			T clientManagerObject = creator.create(requestContext);
			if (clientManagerObject == null) {
				throw new InternalException("failed to create client manager from request context ", clazz, creator);
			}
			return clientManagerObject;
		}
		throw new InternalException("missing client manager creator in request context", requestContext);
	}

	protected final Map<RestClientType, RestClient> clients = new HashMap<>();
	protected final RestClient.RestCallContextFactory restCallContextFactory;
	protected final RequestContext requestContext;

	public RestClientManager(RequestContext requestContext) {
		this.requestContext = requestContext;
		restCallContextFactory = (RestClient.RestCallContextFactory)requestContext.getAttribute("com.ibm.smarts.rest.restCallContextFactory");
	}

	/**
	 * Synchronized, so two threads asking for the same type get one client. The supplier runs at
	 * most once per type until close clears the map.
	 */
	protected synchronized <T extends RestClient> T getClient(RestClientType type, String baseUri, Supplier<T> supplier) {
		@SuppressWarnings("unchecked")
		T client = (T)clients.get(type);
		if (client == null) {
			client = supplier.get();
			clients.put(type, client);
		}
		return client;
	}

	public Map<RestClientType, RestClient> getSmartsClients() {
		// A read-only view over the live map, not a copy, so it reflects clients added or cleared
		// later.
		return Collections.unmodifiableMap(clients);
	}

	@Override
	public synchronized void close() throws IOException {
		clients.forEach((clientType, client) -> {
			// Each client is closed in its own try. An IOException is logged, and the remaining
			// clients are still closed.
			try {
				client.close();
			} catch (IOException e) {
				LOGGER.error("failed to close REST client of type " + clientType, e);
			}
		});
		// Clearing the map lets a later getClient build fresh clients instead of returning closed
		// ones.
		clients.clear();
	}

}
