/*
 * Asks a remote classification endpoint to classify NLU entities for one module and turns the JSON
 * reply into a SemanticSearchResult. The async method builds the query and parses the reply, and
 * the blocking method waits on it, returning null when the call fails or is interrupted.
 */
package com.ibm.smarts.similarity.classifier.client;

import com.ibm.smarts.ca.core.rest.client.CaRestClient;
import com.ibm.smarts.common.util.CommonJAXBHelper;
import com.ibm.smarts.conversation.nlu.schema.entity.Entity;
import com.ibm.smarts.core.rest.client.RestClient;
import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.schema.SemanticSearchResult;

import java.util.List;
import java.util.Properties;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

public class SimilarityClassifierClient extends CaRestClient {
  private static class Paths {

    private static final String INSIGHTS = "/bi/v1/smarts/insights";
    private static final String SIMILARITY_CLASSIFIER = INSIGHTS
        + "/semantic-search/similarity-classifier/classify";

    public static String similarityClassifierPath() {
      return SIMILARITY_CLASSIFIER;
    }
  }

  public SimilarityClassifierClient(RequestContext requestContext, Properties config) {
    // The cast needs the request-context attribute to hold a RestCallContextFactory. The base URL
    // comes from the config property.
    super((RestClient.RestCallContextFactory) requestContext
        .getAttribute("com.ibm.smarts.rest.restCallContextFactory"),
        requestContext, config.getProperty("smarts.ca.core.caServer.url"));
  }


  public CompletableFuture<SemanticSearchResult> similarityClassifierAsync(String smartsModuleId,
      List<Entity> nluEntities) {
    String path = Paths.similarityClassifierPath();
    RestClient.QueryParams queryParams = new RestClient.QueryParams();
    queryParams.add("smartsModuleId", smartsModuleId);
    // A null or empty list sends only smartsModuleId. Otherwise each entity becomes one JSON
    // string under the repeated nluEntities key.
    if (nluEntities != null && !nluEntities.isEmpty()) {
      String[] entities = nluEntities.stream()
          .map(entity -> entity.toJSON().toString())
          .toArray(String[]::new);
      queryParams.add("nluEntities", entities);
    }
    // Parsing runs once the GET completes, so a parse error also completes the future
    // exceptionally.
    return getAsync(path, queryParams).thenApply(json -> CommonJAXBHelper
        .unmarshalFromJSON(SemanticSearchResult.class, json));
  }

  public SemanticSearchResult similarityClassifier(String smartsModuleID,
      List<Entity> nluEntities) {
    try {
      return similarityClassifierAsync(smartsModuleID, nluEntities).get();
    } catch (InterruptedException e) {
      // Restores the interrupt flag so callers higher up can still see it.
      Thread.currentThread().interrupt();
      return null;
    } catch (ExecutionException e) {
      // A failed request or parse returns null, the same as an interruption, so callers can't tell
      // the two apart.
      return null;
    }
  }
}
