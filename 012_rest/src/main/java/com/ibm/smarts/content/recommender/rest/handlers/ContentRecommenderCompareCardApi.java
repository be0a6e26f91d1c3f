/*
 * Handles POST comparison. The raw JSON body and the request context go to the recommender's
 * recommendComparisons, and its JSON result, or not found when it returns null, is wrapped by
 * buildResponse and handed to the inherited get.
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
@Path("comparison")
public class ContentRecommenderCompareCardApi extends ContentRecommenderBaseRestApi {

	@POST
	@Consumes({ MediaType.APPLICATION_JSON })
	@Produces({ MediaType.APPLICATION_JSON })
	public Response compare(String json) {
		return super.handleRest(context -> {
			String jsonRecommendations = recommender.recommendComparisons(context, json);
			CompletableFuture<Response> respF = buildResponse(jsonRecommendations);
			return super.get(context, respF);
		});
	}
}
