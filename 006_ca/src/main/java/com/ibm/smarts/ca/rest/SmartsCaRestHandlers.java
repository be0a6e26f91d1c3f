/*
 * Adapts the core REST handling for this service so that any failure becomes an HTTP response
 * instead of propagating.
 */
package com.ibm.smarts.ca.rest;

import com.ibm.smarts.ca.core.rest.server.SmartsCaCoreRestHandlers;
import com.ibm.smarts.ca.impl.SmartsCaHandlers;
import com.ibm.smarts.core.util.RequestContext;

import java.util.function.Consumer;
import java.util.function.Function;

import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.Request;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

public interface SmartsCaRestHandlers extends SmartsCaHandlers, SmartsCaCoreRestHandlers {

	/**
	 * Convenience overload that runs the handler with no cleanup step.
	 */
	default Response handleRest(Request request, UriInfo uriInfo, HttpHeaders httpHeaders, RequestContext rc,
			Function<RequestContext, Response> func) {
		Consumer<RequestContext> cleanUp = null;
		return handleRest(request, uriInfo, httpHeaders, rc, func, cleanUp);
	}

	@Override
	default Response handleRest(Request request, UriInfo uriInfo, HttpHeaders httpHeaders, RequestContext rc,
			Function<RequestContext, Response> handler, Consumer<RequestContext> cleanUp) {
		// Catching Throwable also covers Errors from the core handling or the handler, and
		// handleException turns each into a Response.
		try {
			return SmartsCaCoreRestHandlers.super.handleRest(request, uriInfo, httpHeaders, rc, handler,
					cleanUp);
		} catch (Throwable th) {
			return handleException(th);
		}
	}
}
