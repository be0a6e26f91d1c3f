/*
 * Sends a question-generation request to the REST service and returns the parsed reply. The public
 * blocking method waits on an async chain. That chain marshals the request to JSON, posts it to
 * the fixed generate path through the inherited postAsync, and unmarshals the JSON reply into a
 * response object.
 */
package com.ibm.smarts.ca.core.impl.questiongenerator;

import com.ibm.smarts.ca.core.rest.client.CaRestClient;
import com.ibm.smarts.common.util.CommonJAXBHelper;
import com.ibm.smarts.core.rest.client.RestClient;
import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.model.qg.GenerateQuestionsRequest;
import com.ibm.smarts.model.qg.GenerateQuestionsResponse;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

public class CaQuestionGeneratorClient extends CaRestClient {
    private static class Paths {
        private static final String QUESTION_GENERATOR = "/bi/v1/smarts/question-generator";

        private static final String GENERATE = QUESTION_GENERATOR + "/generate";

        private static String generatePath() {
            return GENERATE;
        }
    }

    public CaQuestionGeneratorClient(RestClient.RestCallContextFactory rccf, RequestContext requestContext, String uri) {
        super(rccf, requestContext, uri);
    }

    /**
     * Blocks until the async chain finishes. An interrupt or a failed future yields null instead
     * of an exception, so callers must check for null.
     */
    public GenerateQuestionsResponse generateQuestions(GenerateQuestionsRequest request) {
        try {
            return generateQuestionsAsync(request).get();
        } catch (InterruptedException e) {
            // Restores the interrupt flag so code further up this thread can still see the
            // interruption.
            Thread.currentThread().interrupt();
            return null;
        } catch (ExecutionException e) {
            return null;
        }
    }

    private CompletableFuture<GenerateQuestionsResponse> generateQuestionsAsync(GenerateQuestionsRequest request) {

        String path = Paths.generatePath();
        String requestJson = CommonJAXBHelper.marshalToJSON(request);
        return generateAsync(path, requestJson).thenApply(json -> CommonJAXBHelper
                .unmarshalFromJSON(GenerateQuestionsResponse.class, json));
    }

    private CompletableFuture<String> generateAsync(String path, String request) {
        return postAsync(path, request);
    }

}
