/*
 * Exposes a JSON POST endpoint at interesting-fields. Inside handleRest, it passes the request
 * context and raw body string to recommendInterestingFields on a new
 * InsightsFieldRecommenderApiImpl built from the inherited system.
 */
package com.ibm.smarts.insights.rest.handlers;

import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * InterestingFields API class.
 *
 */
@Path("interesting-fields")
public class InsightsInterestingFieldsApi extends InsightsBaseRestApi {

  public InsightsInterestingFieldsApi() {
    super();
    setUpContext();
  }

  @POST
  @Produces(MediaType.APPLICATION_JSON)
  public Response syncPostInterestingFields(String request) {
    return handleRest(
        (context) -> new InsightsFieldRecommenderApiImpl(system).recommendInterestingFields(context, request));
  }

}
