/*
 * POST endpoint at chartInfo that passes the raw JSON body to the recommender with the chart-info
 * flag set. It returns the recommender's result as JSON, or not found when that result is null.
 */
package com.ibm.smarts.visualization.recommender.rest.handlers;

import java.util.concurrent.CompletableFuture;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("chartInfo")
public class VisRecommenderChartInfoApi extends VisRecommenderBaseRestApi {

	public VisRecommenderChartInfoApi() {
	}

	@POST
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public Response recommend(String json) {
		return handleRest(context -> {
			String chartInfo = visRecommender.recommend(context, json, true);
			CompletableFuture<Response> respF = buildResponse(chartInfo);
			return get(context, respF);
		});
	}
}
