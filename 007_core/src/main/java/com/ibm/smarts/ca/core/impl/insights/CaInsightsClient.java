/*
 * Client for the insights REST endpoints, built on CaRestClient, whose getAsync, postAsync, post
 * and get calls do the transport. Question-based semantic search and similarity classification
 * send their inputs as query parameters on a GET. The request-object semantic search and the
 * field, influencer, related-visualization and related-column calls send a JSON body in a POST.
 * Each asynchronous method returns a future that unmarshals the JSON reply. Each blocking variant
 * builds that same future and waits on it through the inherited get, except the three field calls,
 * which call post directly.
 */
package com.ibm.smarts.ca.core.impl.insights;

import com.ibm.smarts.ca.core.rest.client.CaRestClient;
import com.ibm.smarts.common.util.CommonJAXBHelper;
import com.ibm.smarts.core.rest.client.RestClient;
import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.schema.FieldsRecommendationResponse;
import com.ibm.smarts.schema.FieldsRequest;
import com.ibm.smarts.schema.InfluencersRequest;
import com.ibm.smarts.schema.SemanticSearchRequest;
import com.ibm.smarts.schema.SemanticSearchResult;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;

public class CaInsightsClient extends CaRestClient {

    public CaInsightsClient(RestClient.RestCallContextFactory rccf, RequestContext requestContext, String uri) {

        super(rccf, requestContext, uri);

    }

    /**
     * Endpoint paths relative to the client's base URI; each constant appends a suffix to
     * INSIGHTS, so changing that prefix moves every endpoint at once.
     */
    private static class Paths {
        private static final String INSIGHTS = "/bi/v1/smarts/insights";

        private static final String SIMILARITY_CLASSIFIER = INSIGHTS + "/semantic-search/similarity-classifier";
        private static final String SEMANTIC_SEARCH = INSIGHTS + "/semantic-search/ner";
        private static final String SEMANTIC_SEARCH_NLU = INSIGHTS + "/semantic-search/semanticWithNlu";
        private static final String INFLUENCERS = INSIGHTS + "/influencers";
        private static final String INTERESTING_FIELDS = INSIGHTS + "/interesting-fields";
        private static final String POTENTIAL_TARGETS = INSIGHTS + "/potential-targets";
        private static final String RELATED_VISUALIZATIONS = INSIGHTS + "/related-visualizations";
        private static final String RELATED_COLUMNS = INSIGHTS + "/related-columns";

        public static String similarityClassifierPath() {
            return SIMILARITY_CLASSIFIER;
        }

        public static String semanticSearchPath() {
            return SEMANTIC_SEARCH;
        }

        public static String semanticSearchNluPath() {
            return SEMANTIC_SEARCH_NLU;
        }

        public static String influencersPath() {
            return INFLUENCERS;
        }

        public static String interestingFieldsPath() {
            return INTERESTING_FIELDS;
        }

        public static String potentialTargetsPath() {
            return POTENTIAL_TARGETS;
        }

        public static String relatedVisualizationsPath() {
            return RELATED_VISUALIZATIONS;
        }

        public static String relatedColumnsPath() {
            return RELATED_COLUMNS;
        }
    }

    /**
     * Convenience overload that sends no asset type filter and no asset refs, with inDataValue
     * false.
     */
    public CompletableFuture<SemanticSearchResult> semanticSearchAsync(String question) {
        return semanticSearchAsync(question, null, null, false);
    }

    public CompletableFuture<SemanticSearchResult> semanticSearchAsync(String question, String assetTypes) {
        return semanticSearchAsync(question, assetTypes, null, false);
    }

    /**
     * Builds the query. question and inDataValue are always sent, inDataValue as the text true or
     * false. assetTypes and the refs are added only when non-null and non-empty, so an empty
     * string or empty list behaves like null. For example, the question "sales" with refs [a, b]
     * sends question, inDataValue=false and the two refs as one String array under the name
     * assetRefs.
     */
    public CompletableFuture<SemanticSearchResult> semanticSearchAsync(String question, String assetTypes,
            List<String> smartsModuleRefs, boolean inDataValue) {

        String path = Paths.semanticSearchPath();
        RestClient.QueryParams queryParams = new RestClient.QueryParams();
        queryParams.add("question", question);
        queryParams.add("inDataValue", Boolean.toString(inDataValue));
        if (assetTypes != null && !assetTypes.isEmpty()) {
            queryParams.add("assetTypes", assetTypes);
        }
        if (smartsModuleRefs != null && !smartsModuleRefs.isEmpty()) {
            queryParams.add("assetRefs", smartsModuleRefs.toArray(new String[smartsModuleRefs.size()]));
        }

        // The reply is unmarshalled into SemanticSearchResult only when the future completes; a
        // deserialization failure completes the future exceptionally instead of being thrown from
        // this method.
        return getAsync(path, queryParams).thenApply(json -> CommonJAXBHelper.unmarshalFromJSON(SemanticSearchResult.class, json));
    }

    /**
     * Blocking form with no filters; it delegates to the three-argument overload, which always
     * sends inDataValue false.
     */
    public SemanticSearchResult semanticSearch(String question) {
        return semanticSearch(question, null, null);
    }

    public SemanticSearchResult semanticSearch(String question, String assetTypes) {
        return semanticSearch(question, assetTypes, null);
    }

    /**
     * Unlike the question overloads, this one POSTs the whole request object as a JSON body to the
     * same semantic search path, then blocks on the result.
     */
    public SemanticSearchResult semanticSearch(SemanticSearchRequest request) {
        String path = Paths.semanticSearchPath();
        String jsonRequest = CommonJAXBHelper.marshalToJSON(request);

        CompletableFuture<SemanticSearchResult> future =
            postAsync(path, jsonRequest).thenApply(json -> CommonJAXBHelper.unmarshalFromJSON(SemanticSearchResult.class, json));

        return get(future);
    }

    public SemanticSearchResult semanticSearch(String question, String assetTypes, List<String> smartsModuleRefs) {
        CompletableFuture<SemanticSearchResult> future = semanticSearchAsync(question, assetTypes, smartsModuleRefs, false);
        return get(future);
    }

    public SemanticSearchResult semanticSearch(String question, String assetTypes, boolean inDataValue) {
        CompletableFuture<SemanticSearchResult> future = semanticSearchAsync(question, assetTypes, null, inDataValue);
        return get(future);
    }

    /**
     * A single moduleId is wrapped as a one-element ref list; a null moduleId sends no assetRefs
     * at all.
     */
    public SemanticSearchResult semanticSearch(String question, String assetTypes,
            String moduleId, boolean inDataValue) {
        
        List<String> assets = (moduleId == null) ? null : Arrays.asList(new String[] { moduleId });
        CompletableFuture<SemanticSearchResult> future = semanticSearchAsync(question, assetTypes, assets, inDataValue);
        return get(future);
    }

    /**
     * Same parameter rules as semanticSearchAsync, but nluEntities takes the place of question and
     * is itself optional, so a call with null lists and null assetTypes sends only inDataValue.
     */
    public CompletableFuture<SemanticSearchResult> semanticSearchWithNluAsync(List<String> nluEntities, String assetTypes,
            List<String> assetRefs, boolean inDataValue) {

        String path = Paths.semanticSearchNluPath();
        RestClient.QueryParams queryParams = new RestClient.QueryParams();
        if (nluEntities != null && !nluEntities.isEmpty()) {
            queryParams.add("nluEntities", nluEntities.toArray(new String[0]));
        }
        queryParams.add("inDataValue", Boolean.toString(inDataValue));
        if (assetTypes != null && !assetTypes.isEmpty()) {
            queryParams.add("assetTypes", assetTypes);
        }
        if (assetRefs != null && !assetRefs.isEmpty()) {
            queryParams.add("assetRefs", assetRefs.toArray(new String[0]));
        }

        return getAsync(path, queryParams)
            .thenApply(json -> CommonJAXBHelper.unmarshalFromJSON(SemanticSearchResult.class, json));
    }

    /**
     * Blocking NLU search limited to at most one module, which is wrapped into a ref list just as
     * in the question overload.
     */
    public SemanticSearchResult semanticSearchNlu(List<String> nluEntities, String assetTypes,
        String moduleId, boolean inDataValue) {

        List<String> assetRefs = (moduleId == null) ? null : Arrays.asList(new String[] { moduleId });
        CompletableFuture<SemanticSearchResult> future = semanticSearchWithNluAsync(nluEntities, assetTypes, assetRefs, inDataValue);
        return get(future);
    }

    /**
     * Posts the InfluencersRequest to the influencers path and reads the reply as a
     * FieldsRecommendationResponse, blocking on post directly rather than going through a future.
     */
    public FieldsRecommendationResponse relatedFields(InfluencersRequest request) {
        String path = Paths.influencersPath();
        String jsonRequest = CommonJAXBHelper.marshalToJSON(request);

        String jsonResponse = post(path, jsonRequest);

        return CommonJAXBHelper.unmarshalFromJSON(FieldsRecommendationResponse.class, jsonResponse);
    }

    /**
     * interestingFields and potentialTargets take the same FieldsRequest body and return the same
     * response type; they differ only in the endpoint path.
     */
    public FieldsRecommendationResponse interestingFields(FieldsRequest request) {

        String path = Paths.interestingFieldsPath();
        String jsonRequest = CommonJAXBHelper.marshalToJSON(request);

        String jsonResponse = post(path, jsonRequest);

        return CommonJAXBHelper.unmarshalFromJSON(FieldsRecommendationResponse.class, jsonResponse);
    }

    public FieldsRecommendationResponse potentialTargets(FieldsRequest request) {

        String path = Paths.potentialTargetsPath();
        String jsonRequest = CommonJAXBHelper.marshalToJSON(request);

        String jsonResponse = post(path, jsonRequest);

        return CommonJAXBHelper.unmarshalFromJSON(FieldsRecommendationResponse.class, jsonResponse);
    }

    /**
     * Related visualizations and related columns serialize through the request types' own toJSON
     * and parse through the response types' static fromJSON, not through CommonJAXBHelper here.
     */
    public CompletableFuture<RelatedVisResponse> relatedVisualizationsAsync(RelatedVisRequest request) {
        String path = Paths.relatedVisualizationsPath();
        return postAsync(path, request.toJSON()).thenApply(RelatedVisResponse::fromJSON);
    }

    public RelatedVisResponse relatedVisualizations(RelatedVisRequest request) {
        CompletableFuture<RelatedVisResponse> future = relatedVisualizationsAsync(request);
        return get(future);
    }

    /**
     * If RelatedColResponse.fromJSON throws while parsing, the future completes exceptionally and
     * relatedColumns receives that failure through get.
     */
    public CompletableFuture<RelatedColResponse> relatedColumnsAsync(RelatedColRequest request) {
        String path = Paths.relatedColumnsPath();
        return postAsync(path, request.toJSON()).thenApply(RelatedColResponse::fromJSON);
    }

    public RelatedColResponse relatedColumns(RelatedColRequest request) {
        CompletableFuture<RelatedColResponse> future = relatedColumnsAsync(request);
        return get(future);
    }

    /**
     * Both values are added unconditionally, so a null module id or question is handed to
     * QueryParams as is.
     */
    public CompletableFuture<SemanticSearchResult> similarityClassifierAsync(String smartsModuleId, String question) {
        String path = Paths.similarityClassifierPath();
        RestClient.QueryParams queryParams = new RestClient.QueryParams();
        queryParams.add("smartsModuleId", smartsModuleId);
        queryParams.add("question", question);
        return getAsync(path, queryParams)
            .thenApply(json -> CommonJAXBHelper.unmarshalFromJSON(SemanticSearchResult.class, json));
    }

    public SemanticSearchResult similarityClassifier(String smartsModuleID, String question) {
        CompletableFuture<SemanticSearchResult> future = similarityClassifierAsync(smartsModuleID, question);
        return get(future);
    }

}
