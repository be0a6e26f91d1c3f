/*
 * Exposes a JSON POST endpoint at related-visualizations. Inside handleRest, it hands the raw body
 * to suggestRelatedVisualizations on a new InsightsRelatedVisRecommenderApiImpl wrapping the
 * inherited relatedVisRecommender.
 */
package com.ibm.smarts.insights.rest.handlers;

import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * Related API class.
 *
 */
@Path("related-visualizations")
public class InsightsRelatedVisualizationsApi extends InsightsBaseRestApi {

  @POST
  @Produces(MediaType.APPLICATION_JSON)
  public Response syncPostRelatedVisualizations(String request) {
    return handleRest(
        (context) -> new InsightsRelatedVisRecommenderApiImpl(relatedVisRecommender).suggestRelatedVisualizations(context, request));
  }

}
