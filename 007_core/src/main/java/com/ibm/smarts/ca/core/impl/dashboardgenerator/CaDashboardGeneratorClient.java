/*
 * Sends a dashboard-generation request to the REST service and returns the parsed response.
 * generate turns the request into a JSON string with toJSON and posts it to the generate path
 * through the inherited postAsync. It then maps the reply string with
 * GenerateDashboardResponse.fromJSON and blocks until that chained future finishes. Failures
 * during the wait come back to the caller as null, not as exceptions.
 */
package com.ibm.smarts.ca.core.impl.dashboardgenerator;

import com.ibm.smarts.ca.core.rest.client.CaRestClient;
import com.ibm.smarts.core.rest.client.RestClient;
import com.ibm.smarts.core.util.RequestContext;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

public class CaDashboardGeneratorClient extends CaRestClient {

    /**
     * Holds the endpoint paths, and the generate path is the dashboard-generator base path with
     * "/generate" added.
     */
    private static class Paths {
        private static final String DASHBOARD_GENERATOR = "/bi/v1/smarts/dashboard-generator";
        /**
         * API path for the generate resource.
         */
        private static final String GENERATE = DASHBOARD_GENERATOR + "/generate";

        /**
         * Returns the path for the generate resource.
         */
        private static String generatePath() {
            return GENERATE;
        }
    }

    public CaDashboardGeneratorClient(RestClient.RestCallContextFactory rccf, RequestContext requestContext, String uri) {
        super(rccf, requestContext, uri);
    }

    /**
     * Blocks the calling thread until the post and the parse both finish. The result is null when
     * the wait is interrupted, when the future completes exceptionally, or when fromJSON itself
     * returned null for an unparsable body.
     */
    public GenerateDashboardResponse generate(GenerateDashboardRequest request) {
        try {
            return this.generateAsync(request).get();
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the caller can see that the wait was interrupted.
            Thread.currentThread().interrupt();
            return null;
        } catch (ExecutionException e) {
            // ExecutionException wraps any exception thrown by postAsync's future or by
            // GenerateDashboardResponse.fromJSON inside thenApply.
            return null;
        }
    }

    private CompletableFuture<GenerateDashboardResponse> generateAsync(GenerateDashboardRequest request) {
        String path = Paths.generatePath();
        // thenApply runs the parse only after the post completes normally, so a failed post skips
        // parsing and surfaces as an ExecutionException in generate.
        return generateAsync(path, request.toJSON()).thenApply(GenerateDashboardResponse::fromJSON);
    }

    private CompletableFuture<String> generateAsync(String path, String request) {
        return this.postAsync(path, request);
    }
}
