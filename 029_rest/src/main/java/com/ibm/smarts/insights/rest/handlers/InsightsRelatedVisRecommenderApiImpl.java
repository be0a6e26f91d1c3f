/*
 * Adapts a related-visualization recommender to REST. Each method parses a JSON request string
 * into its request type, asks the wrapped recommender for a result using the request context, and
 * returns that result through GETjson. The caller supplies the recommender, and both operations
 * share it.
 */
package com.ibm.smarts.insights.rest.handlers;

import com.ibm.smarts.core.rest.server.RestHandlers;
import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.insights.rest.IRelatedVisRecommender;
import com.ibm.smarts.insights.rest.RelatedColRequest;
import com.ibm.smarts.insights.rest.RelatedColResponse;
import com.ibm.smarts.insights.rest.RelatedVisRequest;
import com.ibm.smarts.insights.rest.RelatedVisResponse;

import javax.ws.rs.core.Response;

/**
 * Core implementation of the RelatedVisRecommender API.
 *
 */
public class InsightsRelatedVisRecommenderApiImpl implements RestHandlers {

  /**
   * Unit of work to recommend related visualizations.
   */
  private IRelatedVisRecommender relatedVisRecommender;

  /**
   * The recommender is stored as given; no null check is made here.
   */
  public InsightsRelatedVisRecommenderApiImpl(IRelatedVisRecommender relatedVisRecommender) {
    this.relatedVisRecommender = relatedVisRecommender;
  }

  /**
   * The body is parsed before the recommender is called. Any exception from fromJSON is not caught
   * here and propagates out to handleRest before recommendation work starts.
   */
  public Response suggestRelatedVisualizations(RequestContext context, String req) {

    final RelatedVisRequest request = RelatedVisRequest.fromJSON(req);

    final RelatedVisResponse result = relatedVisRecommender.suggestRelatedVisualizations(context, request);

    return GETjson(result);
  }

  /**
   * Follows the same parse, recommend and wrap flow as the visualization method, but with the
   * column request and response types.
   */
  public Response suggestRelatedColumns(RequestContext context, String req) {
    final RelatedColRequest request = RelatedColRequest.fromJSON(req);
    final RelatedColResponse result = relatedVisRecommender.suggestRelatedColumns(context, request);
    return GETjson(result);
  }
}
