/*
 * Routes semantic-search GET and POST calls, all inside handleRest, to a new
 * InsightsSemanticSearchApiImpl built from the system's semantic search service. ner accepts
 * either a GET with query parameters or a POST with a JSON body. semanticWithNlu searches by NLU
 * entity strings. The two similarity-classifier routes classify a free-text question or a list of
 * entity strings against a SmartsModule, using the store's persistence provider.
 */
package com.ibm.smarts.insights.rest.handlers;

import java.util.List;

import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * Semantic search API class.
 *
 */

@Path("semantic-search")
public class InsightsSemanticSearchApi extends InsightsBaseRestApi {

  public InsightsSemanticSearchApi() {
    super();
    setUpContext();
  }

  @GET
  @Path("ner")
  @Produces(MediaType.APPLICATION_JSON)
  public Response ner(@QueryParam("question") String question, @QueryParam("assetTypes") String assetTypes,
      @QueryParam("assetRefs") List<String> assetRefs, @QueryParam("inDataValue") String inDataValue) {
    // The repeated assetRefs parameter is turned into an array for the varargs ner overload.
    // inDataValue is forwarded as the raw string and has an effect only when it parses as true.
    return handleRest((context) -> new InsightsSemanticSearchApiImpl(system.getSemanticSearchService()).ner(context, question, assetTypes,
        inDataValue, assetRefs.toArray(new String[] {})));
  }

  @POST
  @Path("ner")
  @Produces(MediaType.APPLICATION_JSON)
  public Response syncPost(String request) {
    // The body is parsed by the implementation. A body that cannot be deserialized is logged and
    // answered with an empty result rather than an error status.
    return handleRest((context) -> new InsightsSemanticSearchApiImpl(system.getSemanticSearchService()).ner(context, request));
  }

  @GET
  @Path("semanticWithNlu")
  @Produces(MediaType.APPLICATION_JSON)
  public Response semanticSearchWithNlu(@QueryParam("nluEntities") List<String> nluEntities,
      @QueryParam("assetTypes") String assetTypes, @QueryParam("assetRefs") List<String> assetRefs,
      @QueryParam("inDataValue") String inDataValue) {
    // An empty nluEntities list yields an empty result without calling the search service. An
    // IOException while parsing any entity string yields a bad request.
    return handleRest((context) -> new InsightsSemanticSearchApiImpl(system.getSemanticSearchService()).searchWithNlu(context, nluEntities,
        assetTypes, inDataValue, assetRefs.toArray(new String[] {})));
  }

  @GET
  @Path("similarity-classifier")
  @Produces(MediaType.APPLICATION_JSON)
  @Deprecated
  public Response similarityClassifier(@QueryParam("smartsModuleId") String smartsModuleId, @QueryParam("question") String question) {

    // This is the free-text form of the classifier; the classify route below takes NLU entity
    // strings instead.
    return handleRest(
        (context) -> new InsightsSemanticSearchApiImpl(system.getSemanticSearchService()).similarityClassifier(context,
            system.getStoreProvider().getPersistenceProvider(null), smartsModuleId, question));
  }

  @GET
  @Path("similarity-classifier/classify")
  @Produces(MediaType.APPLICATION_JSON)
  public Response similarityClassifier(@QueryParam("smartsModuleId") String smartsModuleId, @QueryParam("nluEntities") List<String> nluEntities) {

    // Entity strings go through the same parsing as semanticWithNlu, and a parse failure returns a
    // bad request before any classification.
    return handleRest(
        (context) -> new InsightsSemanticSearchApiImpl(system.getSemanticSearchService()).similarityClassifier(context, system.getStoreProvider().getPersistenceProvider(null),  smartsModuleId, nluEntities));
  }

}
