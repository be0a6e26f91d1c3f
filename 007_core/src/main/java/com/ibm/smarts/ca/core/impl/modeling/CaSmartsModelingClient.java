/*
 * Client for the modeling REST endpoints. It builds a path from the Paths constants and query
 * parameters, issues a GET through the inherited getAsync, and turns the JSON body into a
 * ModuleProposalsResponse. Each call has an async form that returns a CompletableFuture and a
 * blocking form that passes that future to the inherited get. The ById module-proposal calls
 * convert a module id into a module URI with SmartsCaCoreHelper.buildModuleUriPath and then reuse
 * the URI-based calls. Module proposals are parsed with CommonJAXBHelper, while join proposals are
 * parsed with ModuleProposalsResponse.fromJson.
 */
package com.ibm.smarts.ca.core.impl.modeling;

import com.ibm.smarts.ca.core.impl.SmartsCaCoreHelper;
import com.ibm.smarts.ca.core.rest.client.CaRestClient;
import com.ibm.smarts.common.util.CommonJAXBHelper;
import com.ibm.smarts.core.rest.client.RestClient;
import com.ibm.smarts.core.util.RequestContext;

import java.util.Collection;
import java.util.concurrent.CompletableFuture;

public class CaSmartsModelingClient extends CaRestClient {
    
    public static class Paths {
        public static final String SMARTS_MODELING = "/bi/v1/smarts/modeling";
        public static final String SMARTS_MODULE_PROPOSALS = SMARTS_MODELING + "/module-proposals";
        /**
         * The %s is filled by String.format with the module id, so "abc" gives
         * "/bi/v1/smarts/modeling/module/abc/join-proposals".
         */
        public static final String SMARTS_MODULE_JOIN_PROPOSALS = SMARTS_MODELING + "/module/%s/join-proposals";
        
    }

    /**
     * Creates a new client with the provided RestClient.RestCallContextFactory.
     * 
     * @param rccf
     *            a RestClient.RestCallContextFactory
     */
    public CaSmartsModelingClient(RestClient.RestCallContextFactory rccf, RequestContext requestContext, String uri) {
        // Hands the call-context factory, the request context and the base URI to CaRestClient,
        // which performs the HTTP calls.
        super(rccf, requestContext, uri);
    }
    
    public CompletableFuture<ModuleProposalsResponse> getModuleProposalsAsync(
            String intent, String moduleUri, int maxNumberOfProposals) {
        String path = Paths.SMARTS_MODULE_PROPOSALS;
        RestClient.QueryParams queryParams = new RestClient.QueryParams();
        // Each parameter value is wrapped in an array because QueryParams takes an array of values
        // per name; these parameters carry exactly one value each.
        queryParams.add("intent", new String[] { intent });
        queryParams.add("moduleUri", new String[] { moduleUri });
        queryParams.add("maxNumberOfProposals", new String[] { String.valueOf(maxNumberOfProposals) });
        // Parsing runs when the body arrives. If the helper throws, the returned future completes
        // exceptionally instead of throwing here.
        return getAsync(path, queryParams).thenApply(json -> CommonJAXBHelper.unmarshalFromJSON(ModuleProposalsResponse.class, json));
    }
    
    public ModuleProposalsResponse getModuleProposals(String intent, String moduleUri, int maxNumberOfProposals) {
        CompletableFuture<ModuleProposalsResponse> future = getModuleProposalsAsync(intent, moduleUri, maxNumberOfProposals);
        // Blocks on the future through the inherited get until the response is available.
        return get(future);
    }
    
    public CompletableFuture<ModuleProposalsResponse> getModuleProposalsByIdAsync(
            String intent, String moduleId, int maxNumberOfProposals) {
        // Converts the id into a module URI first, so the request uses the same moduleUri
        // parameter as a URI-based call.
        return getModuleProposalsAsync(
                intent, 
                SmartsCaCoreHelper.buildModuleUriPath(moduleId), 
                maxNumberOfProposals);
    }
    
    public ModuleProposalsResponse getModuleProposalsById(String intent, String moduleId, int maxNumberOfProposals) {
        // Blocking form that builds the URI and delegates to getModuleProposals rather than to the
        // async ById method.
        return getModuleProposals(
                intent, 
                SmartsCaCoreHelper.buildModuleUriPath(moduleId), 
                maxNumberOfProposals);        
    }
    
    public CompletableFuture<ModuleProposalsResponse> getJoinProposalsByIdAsync(
            String moduleId, Collection<String> querySubjects, int maxNumberOfProposals) {
        String path = String.format(Paths.SMARTS_MODULE_JOIN_PROPOSALS, moduleId);
        RestClient.QueryParams queryParams = new RestClient.QueryParams();
        queryParams.add("max", new String[] { String.valueOf(maxNumberOfProposals) });
        // Each query subject becomes one value of the repeated querySubjects parameter; an empty
        // collection sends no values, and a null collection throws NullPointerException here.
        queryParams.add("querySubjects", querySubjects.toArray(new String[querySubjects.size()]));
        // Uses ModuleProposalsResponse.fromJson, which sets a missing status to null and skips
        // proposals that fail to parse.
        return getAsync(path, queryParams).thenApply(json -> ModuleProposalsResponse.fromJson(json));
    }
    
    public ModuleProposalsResponse getJoinProposalsById(
            String moduleId, Collection<String> querySubjects, int maxNumberOfProposals) {
        CompletableFuture<ModuleProposalsResponse> future = getJoinProposalsByIdAsync(moduleId, querySubjects, maxNumberOfProposals);
        return get(future);
    }
}
