/*
 * Exposes GET weighted-keywords. Inside handleRest, it passes the moduleId query parameter and the
 * request context to recommendWeightedKeywords on a new InsightsFieldRecommenderApiImpl built from
 * the inherited system. moduleId is forwarded as given, so an absent parameter arrives as null.
 */
package com.ibm.smarts.insights.rest.handlers;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * Weighted keywords API class.
 *
 */
@Path("weighted-keywords")
public class InsightsWeightedKeywordsApi extends InsightsBaseRestApi {

  public InsightsWeightedKeywordsApi() {
    super();
    setUpContext();
  }

  @GET
  @Produces(MediaType.APPLICATION_JSON)
  public Response getWeightedKeywords(@QueryParam("moduleId") String moduleId) {
    return handleRest(
            (context) -> new InsightsFieldRecommenderApiImpl(system).recommendWeightedKeywords(context, moduleId));
  }

}
