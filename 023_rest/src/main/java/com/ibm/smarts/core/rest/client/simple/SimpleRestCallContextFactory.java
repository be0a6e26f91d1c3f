/*
 * Creates a SimpleRestCallContext for each call. Root, path, parameters, media type, headers and
 * cookies are passed straight through, together with the SimpleRestClientFactory obtained once
 * from getInstance when this factory is constructed.
 */
package com.ibm.smarts.core.rest.client.simple;

import com.ibm.smarts.core.rest.client.RestClient;
import com.ibm.smarts.core.util.RequestContext;

import java.util.List;
import java.util.Map;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.NewCookie;

/**
 * Creates the REST call contexts for the Simple client implementation.
 * 
 */
public class SimpleRestCallContextFactory implements RestClient.RestCallContextFactory {

	private final SimpleRestClientFactory factory;

	private final String url;

	public SimpleRestCallContextFactory(String url) {
		this.url = url;
		// Every context built by this instance shares this one client factory.
		this.factory = SimpleRestClientFactory.getInstance();
	}

	@Override
	public <T> RestClient.RestCallContext<T> buildRestCallContext(RequestContext requestContext, Class<T> klass,
	        RestClient.MeasuredFuture<T> mf, String root, String path, RestClient.QueryParams params,
	        MediaType mediaType, Map<String, List<String>> headers, Map<String, NewCookie> cookies) {

		// The root argument becomes the context's base address, and the headers map passed here
		// may be added to by the context's constructor.
		RestClient.RestCallContext<T> ret = new SimpleRestCallContext<T>(requestContext, klass, factory, mf, root, path, params, mediaType, headers, cookies);
		return ret;
	}

}
