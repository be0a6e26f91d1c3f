/*
 * Creates one BIRestCallContext per call. Each context gets the single RESTClientFactory instance
 * and the configuration info given to this factory's constructor. Contexts built here carry no
 * default trusted service id, so trust is applied only through the per-call overloads.
 */
package com.ibm.smarts.ca.core.rest.client;

import com.ibm.bi.rest.RESTClientFactory;
import com.ibm.smarts.core.rest.client.RestClient;
import com.ibm.smarts.core.util.RequestContext;

import java.util.List;
import java.util.Map;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.NewCookie;

/**
 * This class is a factory of {@link RestClient.RestCallContext} implementation using BIRest as HTTP
 * calling framework.
 * @see BIRestCallContext
 */
public class BIRestCallContextFactory
implements RestClient.RestCallContextFactory {

	private final RESTClientFactory factory;
	private final BIRestClientConfigInfo biRestClientConfigInfo;

	public BIRestCallContextFactory(final BIRestClientConfigInfo biRestClientConfigInfo) {
		this.biRestClientConfigInfo = biRestClientConfigInfo;
		// Fetched once here and shared by every context this factory creates.
		this.factory = RESTClientFactory.getInstance();		
	}

	public <T> RestClient.RestCallContext<T> buildRestCallContext(RequestContext requestContext, Class<T> klass,
			RestClient.MeasuredFuture<T> mf,
			String root,
			String path,
			RestClient.QueryParams query,
			MediaType mediaType,
			Map<String, List<String>> headers,
			Map<String, NewCookie> setCookies) {
		// The caller's headers map is passed on directly, and the context constructor may add
		// config headers to it.
		final RestClient.RestCallContext<T> ret =
				new BIRestCallContext<T>(requestContext,
						klass,
						factory,
						biRestClientConfigInfo,
						mf,
						root,
						path,
						query,
						mediaType,
						headers,
						setCookies);
		return ret;
	}
}
