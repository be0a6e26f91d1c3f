/*
 * Shared base for the recommender endpoints: it supplies the recommender, a default rest-call
 * context factory, and JSON responses with access-control headers. The recommender comes from the
 * static __static_visRecommender, which the servlet context listener sets, and is copied into each
 * handler after construction. buildResponse turns a null result into a not-found response, and
 * every OPTIONS request gets 204 with the same headers.
 */
package com.ibm.smarts.visualization.recommender.rest.handlers;

import com.ibm.smarts.ca.core.rest.server.SmartsCaCoreRestHandlers;
import com.ibm.smarts.ca.core.rest.server.handlers.SmartsCaCoreBaseRestApi;
import com.ibm.smarts.core.rest.client.simple.SimpleRestCallContextFactory;
import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.visualization.recommender.rest.IVisRecommender;

import java.util.concurrent.CompletableFuture;

import javax.annotation.PostConstruct;
import javax.ws.rs.OPTIONS;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.ResponseBuilder;
import javax.ws.rs.core.Response.Status;

public class VisRecommenderBaseRestApi extends SmartsCaCoreBaseRestApi implements SmartsCaCoreRestHandlers {

	protected IVisRecommender visRecommender;
	/**
	 * Static so that the container-created handler instances can reach the instance set at
	 * startup.
	 */
	public static IVisRecommender __static_visRecommender;
	public static String __static_caServerURL_HACK;

	public VisRecommenderBaseRestApi() {
	}

	@Override
	@PostConstruct
	public void setUpContext() {
		super.setUpContext();
		// The listener must have set the static field before this runs, or visRecommender stays
		// null for this handler.
		this.visRecommender = __static_visRecommender;
	}

	@Override
	protected RequestContext extractRequestContext() {
		RequestContext ret = super.extractRequestContext();
		Object old = ret.getAttribute("com.ibm.smarts.rest.restCallContextFactory");
		if (old == null) {
			// insert a SimpleRestCallContextFactory when none was provided
			ret.setAttribute("com.ibm.smarts.rest.restCallContextFactory", new SimpleRestCallContextFactory(__static_caServerURL_HACK));
		}
		return ret;
	}

	public Response getResponse(Status statusCode, String entity) {
		ResponseBuilder builder = Response.status(statusCode);
		builder = addAccessControlHeaders(builder);
		return builder.entity(entity).type(MediaType.APPLICATION_JSON).build();
	}

	protected CompletableFuture<Response> buildResponse(String jsonRecommendations) {
		Response response;
		// For example, a recommender that returns null yields a not-found response instead of an
		// empty body.
		if (jsonRecommendations != null) {
			response = GETjson(jsonRecommendations);
		} else {
			response = notFound();
		}
		// The future is already complete, and the subclasses unwrap it with get.
		return CompletableFuture.completedFuture(response);
	}

	@OPTIONS
	public Response options() {
		ResponseBuilder builder = Response.status(Status.NO_CONTENT);
		builder = addAccessControlHeaders(builder);
		return builder.build();
	}

	/**
	 * Responses from getResponse and options carry these headers; any custom request header that
	 * clients send must appear in the allowed list.
	 */
	private ResponseBuilder addAccessControlHeaders(ResponseBuilder builder) {
		builder = builder.header("Access-Control-Allow-Origin", "") //$NON-NLS-1$ //$NON-NLS-2$
			.header("Access-Control-Allow-Credentials", "true") //$NON-NLS-1$ //$NON-NLS-2$
			.header("Access-Control-Allow-Headers", //$NON-NLS-1$
				  "origin, content-type, accept, authorization, x-xsrf-token, authenticitytoken, cafcontextid") //$NON-NLS-1$
			.header("Access-Control-Allow-Methods", "GET, POST, PUT, DELETE, OPTIONS, HEAD"); //$NON-NLS-1$ //$NON-NLS-2$
		return builder;
	}

}
