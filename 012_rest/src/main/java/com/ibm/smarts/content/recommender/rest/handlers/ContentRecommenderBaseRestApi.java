/*
 * Base class for the content recommender JAX-RS handlers. Each instance takes the recommender held
 * in a static field, and each request context is given a REST call context factory for the
 * configured server URL. Responses are built with CORS headers. Subclasses call the recommender
 * inside handleRest, turn its JSON string (or null) into a completed future with buildResponse,
 * and pass that to the inherited get. Both static fields must be assigned before handler instances
 * are built, since setUpContext copies the recommender once per instance.
 */
package com.ibm.smarts.content.recommender.rest.handlers;

import com.ibm.smarts.ca.core.rest.server.SmartsCaCoreRestHandlers;
import com.ibm.smarts.ca.core.rest.server.handlers.SmartsCaCoreBaseRestApi;
import com.ibm.smarts.content.recommender.rest.IContentRecommenderRest;
import com.ibm.smarts.core.rest.client.simple.SimpleRestCallContextFactory;
import com.ibm.smarts.core.util.RequestContext;

import java.util.concurrent.CompletableFuture;

import javax.annotation.PostConstruct;
import javax.ws.rs.OPTIONS;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * Base REST API that used by all JAX-RS rest API type
 */
public class ContentRecommenderBaseRestApi extends SmartsCaCoreBaseRestApi implements SmartsCaCoreRestHandlers {

	protected IContentRecommenderRest recommender;
	/**
	 * Read by setUpContext when each handler instance is set up; assigning it later leaves
	 * existing instances with the earlier value.
	 */
	public static IContentRecommenderRest __static_Recommender;
	public static String __static_caServerURL_HACK;

	/**
	 * {@see SmartsCaCoreBaseRestApi#setUpContext}
	 */
	@PostConstruct
	@Override
	public void setUpContext() {
		super.setUpContext();
		// Runs after the parent setup, so subclasses can use this field in every request method.
		recommender = __static_Recommender;
	}

	/**
	 * {@see SmartsCaCoreBaseRestApi#extractRequestContext}
	 */
	@Override
	protected RequestContext extractRequestContext() {
		RequestContext ret = super.extractRequestContext();
		Object old = ret.getAttribute("com.ibm.smarts.rest.restCallContextFactory");
		if (old == null) {
			// The factory is only added when the attribute is absent, so one already set by the
			// parent or caller is kept; the URL is read from the static field on each call.
			ret.setAttribute("com.ibm.smarts.rest.restCallContextFactory", new SimpleRestCallContextFactory(__static_caServerURL_HACK));
		}
		return ret;
	}

	/**
	 * Creates the REST response for this error
	 */
	public Response getResponse(Response.Status statusCode, String entity) {
		Response.ResponseBuilder builder = Response.status(statusCode);
		builder = addAccessControlHeaders(builder);
		return builder.entity(entity).type(MediaType.APPLICATION_JSON).build();
	}

	/**
	 * Answers CORS preflight requests with the access-control headers
	 *
	 * @return empty response carrying the CORS headers
	 */
	@OPTIONS
	public Response options() {
		// A preflight gets 204 with no body; only the headers matter.
		Response.ResponseBuilder builder = Response.status(Response.Status.NO_CONTENT);
		builder = addAccessControlHeaders(builder);
		return builder.build();
	}

	protected CompletableFuture<Response> buildResponse(String jsonRecommendations) {
		Response response;
		// A null from the recommender means no recommendations and is answered with notFound; the
		// future is already complete because the recommender call has finished before this runs.
		if (jsonRecommendations != null) {
			response = GETjson(jsonRecommendations);
		}
		else {
			response = notFound();
		}
		return CompletableFuture.completedFuture(response);
	}

	private Response.ResponseBuilder addAccessControlHeaders(Response.ResponseBuilder builder) {
		builder = builder.header("Access-Control-Allow-Origin", "")
				.header("Access-Control-Allow-Credentials", "true")
				.header("Access-Control-Allow-Headers",
						"origin, content-type, accept, authorization, x-xsrf-token, authenticitytoken, cafcontextid")
				.header("Access-Control-Allow-Methods", "GET, POST, PUT, DELETE, OPTIONS, HEAD");
		return builder;
	}
}
