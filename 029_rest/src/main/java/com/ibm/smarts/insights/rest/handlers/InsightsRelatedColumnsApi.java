/*
 * Exposes a JSON POST endpoint at related-columns. It hands the raw body to suggestRelatedColumns
 * on a new InsightsRelatedVisRecommenderApiImpl that wraps the inherited relatedVisRecommender.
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
@Path("related-columns")
public class InsightsRelatedColumnsApi extends InsightsBaseRestApi {

  @POST
  @Produces(MediaType.APPLICATION_JSON)
  public Response syncPostRelatedVisualizations(String request) {
    return handleRest(
        (context) -> new InsightsRelatedVisRecommenderApiImpl(relatedVisRecommender).suggestRelatedColumns(context, request));
  }

}
