/*
 * Exposes POST related-visualizations and hands the raw request body to a fresh
 * ExploreRelatedVisualizationsApiImpl on each call, inside handleRest, which supplies the request
 * context to the lambda.
 */
package com.ibm.smarts.explore.rest.handlers;

import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("related-visualizations")
public class ExploreRelatedVisualizationsApi extends ExploreBaseRestApi {

	public ExploreRelatedVisualizationsApi() {
		setUpContext();
	}

	@POST
	@Produces(MediaType.APPLICATION_JSON)
	public Response getRelatedVisualizations(String request) {
		return handleRest(context -> new ExploreRelatedVisualizationsApiImpl(system).getRelatedVisualizations(context, request));
	}
}
