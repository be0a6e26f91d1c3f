/*
 * GET endpoint at supportedCharts that returns the recommender's chart types as JSON under a
 * single chartTypes key.
 */
package com.ibm.smarts.visualization.recommender.rest.handlers;

import com.ibm.smarts.common.util.CommonJAXBHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("supportedCharts")
public class VisRecommenderSupportedChartsApi extends VisRecommenderBaseRestApi {

	@GET
	@Produces(MediaType.APPLICATION_JSON)
	public Response getSupportedCharts() {
		return handleRest(context -> {
			Set<String> chartTypes = this.visRecommender.getSupportedCharts();
			Map<String, Set<String>> chartMap = new HashMap<>();
			// Wrapping the set in a map makes the response an object keyed chartTypes rather than
			// the bare set.
			chartMap.put("chartTypes", chartTypes);
			String supportedCharts = CommonJAXBHelper.marshalToJSON(chartMap);
			CompletableFuture<Response> respF = buildResponse(supportedCharts);
			return get(context, respF);
		});
	}

}
