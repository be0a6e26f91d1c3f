/*
 * Exposes a JSON POST endpoint at potential-targets. Inside handleRest, it passes the request
 * context and raw body string to recommendPotentialTargets on a new
 * InsightsFieldRecommenderApiImpl built from the inherited system.
 */
package com.ibm.smarts.insights.rest.handlers;

import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * PotentialTargets API class.
 *
 */
@Path("potential-targets")
public class InsightsPotentialTargetsApi extends InsightsBaseRestApi {


  public InsightsPotentialTargetsApi() {
    super();
    setUpContext();
  }

  @POST
  @Produces(MediaType.APPLICATION_JSON)
  public Response syncPostPotentialTargets(String request) {
    return handleRest(
            (context) -> new InsightsFieldRecommenderApiImpl(system).recommendPotentialTargets(context, request));
  }

}
