/*
 * Sends content recommender requests over REST and turns the JSON replies into response objects.
 * Each public recommendAsync overload picks the endpoint path from the request's type, serialises
 * the request with toJSON, posts it through the private helper, and parses the reply with the
 * matching fromJSON. The blocking methods recommend, explain and prescribe wait on those futures
 * and return null on failure, so callers must check for null.
 */
package com.ibm.smarts.ca.core.impl.contentrecommender;

import com.ibm.smarts.ca.core.rest.client.CaRestClient;
import com.ibm.smarts.core.rest.client.RestClient;
import com.ibm.smarts.core.util.RequestContext;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

/**
 * Client for calling Content Recommender REST API.
 */
public class CaContentRecommenderClient extends CaRestClient {

    /**
     * Endpoint paths, all built on one common prefix; the three accessors return them unchanged.
     */
    private static class Paths {
        private static final String CONTENTRECOMMENDER = "/bi/v1/smarts/content-recommender";
        private static final String RECOMMEND = CONTENTRECOMMENDER + "/recommend";
        private static final String EXPLAIN = CONTENTRECOMMENDER + "/explain";
        private static final String PRESCRIBE =  CONTENTRECOMMENDER + "/prescribe";

        public static String recommendPath() {
            return RECOMMEND;
        }

        public static String explainPath() {
            return EXPLAIN;
        }

        public static String prescribePath() {
            return PRESCRIBE;
        }
    }

    public CaContentRecommenderClient(RestClient.RestCallContextFactory rccf, RequestContext requestContext, String uri) {
        super(rccf, requestContext, uri);
    }

    public CompletableFuture<ContentRecommenderResponse> recommendAsync(ContentRecommenderRequest request) {
        String path = Paths.recommendPath();
        // The future completes with null when the reply cannot be parsed, because fromJSON returns
        // null on a deserialisation error instead of failing the future.
        return recommendAsync(path, request.toJSON()).thenApply(ContentRecommenderResponse::fromJSON);
    }

    /**
     * The overloads share the name recommendAsync, and Java picks one by the static request type,
     * so passing an ExplainRequest posts to the explain path and yields an ExplainResponse.
     */
    public CompletableFuture<ExplainResponse> recommendAsync(ExplainRequest request) {
        String path = Paths.explainPath();
        return recommendAsync(path, request.toJSON()).thenApply(ExplainResponse::fromJSON);
    }

    public CompletableFuture<PrescriptionResponse> recommendAsync(PrescriptionRequest request) {
        String path = Paths.prescribePath();
        return recommendAsync(path, request.toJSON()).thenApply(PrescriptionResponse::fromJSON);
    }


    public ContentRecommenderResponse recommend(ContentRecommenderRequest request) {
        try {
            return recommendAsync(request).get();
        } catch (InterruptedException | ExecutionException e) {
            // Restores the interrupt flag only when the wait itself was interrupted.
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
            // A failed call and an interrupted wait both end here as null, which callers cannot
            // tell apart from a reply that failed to parse.
            return null;
        }
    }

    /**
     * Same blocking pattern as recommend, for the explain endpoint.
     */
    public ExplainResponse explain(ExplainRequest request) {
        try {
            return recommendAsync(request).get();
        } catch (InterruptedException | ExecutionException e) {
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
            return null;
        }
    }

    /**
     * Same blocking pattern as recommend, for the prescribe endpoint.
     */
    public PrescriptionResponse prescribe(PrescriptionRequest request) {
        try {
            return recommendAsync(request).get();
        } catch (InterruptedException | ExecutionException e) {
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
            return null;
        }
    }

    /**
     * Thin wrapper over the inherited postAsync; the future resolves to the reply string that the
     * public overloads hand to fromJSON.
     */
    private CompletableFuture<String> recommendAsync(String path, String request) {
        return postAsync(path, request);
    }

}
