/*
 * Serves GET pda/anomaly/{id} with a JSON response. The path id and the assetType, measure and
 * factors query parameters become an anomaly analysis, run by a new InsightsPDAApiImpl inside
 * handleRest.
 */
package com.ibm.smarts.insights.rest.handlers;

import java.util.List;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * PDA API class.
 *
 */
@Path("pda")
public class InsightsPDAApi extends InsightsBaseRestApi {

  public InsightsPDAApi() {
    super();
    setUpContext();
  }

  @GET
  @Path("/anomaly/{id}")
  @Produces(MediaType.APPLICATION_JSON)
  public Response syncGetAnomalyAnalysisResult(@PathParam("id") String id, @QueryParam("assetType") String assetType,
      @QueryParam("measure") List<String> measures, @QueryParam("factors") List<String> factors) {
    // The repeated measure query parameter is bound to the measures list. The path id is passed on
    // as the asset id used for every lookup in the analysis.
    return handleRest((context) -> new InsightsPDAApiImpl(system).executeAnomalyAnalysis(context, id, assetType, measures, factors));
  }
}
