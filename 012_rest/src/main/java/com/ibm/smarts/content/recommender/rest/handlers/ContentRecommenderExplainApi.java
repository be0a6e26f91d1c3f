/*
 * Handles POST explain. The raw JSON body and request context go to recommendExplanations, and the
 * JSON string it returns, or not found for null, is wrapped as a completed future by buildResponse
 * and passed to the inherited get.
 */
package com.ibm.smarts.content.recommender.rest.handlers;

import java.util.concurrent.CompletableFuture;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * Content Recommender Rest Handlers
 */
@Path("explain")
public class ContentRecommenderExplainApi extends ContentRecommenderBaseRestApi {

	@POST
	@Consumes({ MediaType.APPLICATION_JSON })
	@Produces({ MediaType.APPLICATION_JSON })
	public Response explain(String json) {
		return super.handleRest(context -> {
			String jsonRecommendations = recommender.recommendExplanations(context, json);
			CompletableFuture<Response> respF = buildResponse(jsonRecommendations);
			return super.get(context, respF);
		});
	}
}
