/*
 * Serves GET autosuggest/fields, which returns the field suggestions for the module named by the
 * moduleId query parameter.
 */
package com.ibm.smarts.insights.rest.handlers;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("autosuggest")
public class InsightsAutoSuggestApi extends InsightsBaseRestApi{

	/**
	 * Runs setUpContext here as well, so the shared system is set even when the handler is built
	 * directly.
	 */
	public InsightsAutoSuggestApi(){
		setUpContext();
	}
	
	@GET
	@Path(("/fields"))
	@Produces(MediaType.APPLICATION_JSON)
	public Response suggestFields(@QueryParam("moduleId") String moduleId){
		// Creates a new field recommender on the shared system for each request.
		return handleRest(context -> new InsightsFieldRecommenderApiImpl(system).getAllFields(context, moduleId));
	}
}
