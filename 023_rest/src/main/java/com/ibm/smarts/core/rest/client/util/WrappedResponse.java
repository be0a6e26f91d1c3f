/*
 * Pairs a JAX-RS Response with the RestCallContext of the call that produced it. Status, entity
 * and headers are read from the inner response, so helpers such as JaxRs20Helper work on either
 * form. RestClientHelper.buildException uses the context to build the exception.
 */
package com.ibm.smarts.core.rest.client.util;

import com.ibm.smarts.core.rest.client.RestClient;
import com.ibm.smarts.core.util.ToString;

import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

@SuppressWarnings("restriction")
public class WrappedResponse<R extends Response,T> extends Response {

	public final R delegate;
	public final RestClient.RestCallContext<T> rcc;

	public WrappedResponse(R delegate, RestClient.RestCallContext<T> rcc) {
		this.delegate = delegate;
		this.rcc = rcc;
	}

	@Override
	public Object getEntity() {
		return delegate.getEntity();
	}

	@Override
	public int getStatus() {
		return delegate.getStatus();
	}

	@Override
	public MultivaluedMap<String, Object> getMetadata() {
		return delegate.getMetadata();
	}

	@Override
	public String toString() {
		return ToString.with(this)
		.field("response", this.delegate)
		.field("context", this.rcc)
		.get();
	}
}
