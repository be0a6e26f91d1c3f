/*
 * Handles POST prescribe. The raw JSON body and request context go to recommendPrescriptions, and
 * its JSON string, or not found when it returns null, becomes a completed future through
 * buildResponse and is passed to the inherited get.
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
@Path("prescribe")
public class ContentRecommenderPrescribeApi extends ContentRecommenderBaseRestApi {

	@POST
	@Consumes({ MediaType.APPLICATION_JSON })
	@Produces({ MediaType.APPLICATION_JSON })
	public Response compare(String json) {
		return super.handleRest(context -> {
				String jsonRecommendations = recommender.recommendPrescriptions(context, json);
				CompletableFuture<Response> respF = buildResponse(jsonRecommendations);
				return super.get(context, respF);
		});
	}
}
