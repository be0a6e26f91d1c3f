/*
 * POST endpoint at recommend that sends the JSON body to the recommender with the chart-info flag
 * cleared. It returns the resulting recommendations as JSON, or not found when the recommender
 * returns null; otherwise it matches the chartInfo endpoint.
 */
package com.ibm.smarts.visualization.recommender.rest.handlers;

import java.util.concurrent.CompletableFuture;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("recommend")
public class VisRecommenderRecommendApi extends VisRecommenderBaseRestApi {

	public VisRecommenderRecommendApi() {
	}

	@POST
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public Response recommend(String json) {
		return handleRest(context -> {
			String jsonRecommendations = visRecommender.recommend(context, json, false);
			CompletableFuture<Response> respF = buildResponse(jsonRecommendations);
			return get(context, respF);
		});
	}

}
