package com.ibm.smarts.common.rest;

import com.ibm.smarts.common.mq.SmartsModuleException;
import com.ibm.smarts.common.util.CommonJAXBHelper;
import com.ibm.smarts.core.rest.client.RestClient;
import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.model.builder.ModuleInfo;
import com.ibm.smarts.model.builder.SamplingInfo;
import com.ibm.smarts.model.builder.SmartsModuleInfo;
import com.ibm.smarts.model.builder.SmartsModuleOptions;
import com.ibm.smarts.model.module.CreateSmartModuleResponse;
import com.ibm.smarts.model.progress.SmartsModuleProgressSummary;
import com.ibm.smarts.schema.AnalysisScope;
import com.ibm.smarts.schema.SmartsModule;
import com.ibm.smarts.schema.util.JAXBHelper;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import javax.ws.rs.core.Response;

import org.apache.http.HttpStatus;

public class SmartsModuleRestClient extends RestClient
{

    /**
     * These are the query parameter names the smarts module endpoints read.
     */
    public static final String SAMPLING_INFO = "samplingInfo";
    public static final String SM_OPTS = "smartsModuleOptions";
    public static final String ANALYSIS_SCOPE = "analysisScope";
    public static final String MODULE_INFO = "moduleInfo";
    
    /**
     * Constructor
     *
     * @param rccf RestCallContextFactory
     * @param requestContext RequestContext
     * @param uri Base URI
     */
    public SmartsModuleRestClient(RestCallContextFactory rccf, RequestContext requestContext, String uri)
    {
        this(rccf, requestContext, uri, null);
    }

    /**
     * Constructor
     *
     * @param rccf RestCallContextFactory
     * @param requestContext RequestContext
     * @param uri Base URI
     * @param headers Headers
     */
    public SmartsModuleRestClient(RestCallContextFactory rccf, RequestContext requestContext, String uri,
                                  Map<String,List<String>> headers)
    {
        super(rccf, requestContext, uri, headers);
    }

    /**
     * Get or create a Smarts Module using the rest call: GET /bi/v1/smarts/knowledge-discovery/smartsmodules
     * 
     * @param smartsModuleUri URI where the smarts module is located
     * @param smartsModuleOptions Smarts Module Options
     * @param moduleInfo ModuleInfo that contains the salt schema model.
     * @param analysisScope Analysis Scope of the smarts action
     * @param samplingInfo Sampling info
     * @param isModuleChanged whether an existing smarts module should be updated
     * @return SmartsModule Module object containing the structure of the smarts model
     */
    public SmartsModule getSmartsModule(String smartsModuleUri, SmartsModuleOptions smartsModuleOptions,
                                        ModuleInfo moduleInfo, AnalysisScope analysisScope, SamplingInfo samplingInfo,
                                        boolean isModuleChanged)
    {
        String request = smartsModuleUri;
        // may have already been adjusted
        if (request.startsWith(this.uri))
        {
            request = request.substring(this.uri.length());
        }

        // Creation or update is possible only when the module info carries either a module or a
        // module URI.
        boolean createIfAbsent = (moduleInfo != null
            && (moduleInfo.getModule() != null || moduleInfo.getModuleUri() != null));
        
        // The GET uses the URI as passed. The POST and PUT below use the path with the base URI
        // removed.
        Response response = this.getSmartsModule(smartsModuleUri, smartsModuleOptions, analysisScope);
        
        // a 404 means no smart module exists for the uri;
        // it is created below when the module info allows it
        if (response.getStatus() == 404 && !createIfAbsent) {
            throw new SmartsModuleException(requestContext.uuid.toString(), "Module not found.");
        }
        
        // This returns null for a 404 and also for an empty or unparsable body. A null here
        // therefore leads to creation even when the module exists.
        SmartsModule sm = getSmartsModuleFromResponse(response);

        // if not found, POST to create on the server
        if (null == sm)
        {
            // When creation is not allowed and sm is null, the method falls through and returns
            // null.
            if (createIfAbsent)
            {
                Response posted = this.postSmartsModule(request, moduleInfo, analysisScope, samplingInfo);
                return getSmartsModuleFromResponse(posted);
            }
        }
        else if (isModuleChanged){
        	// An existing module is replaced by a PUT only when the caller says the module
        	// changed. Otherwise the fetched module is returned as is.
        	Response updated = this.updateSmartsModule(request, sm, moduleInfo, analysisScope, samplingInfo);
        	return getSmartsModuleFromResponse(updated);
        }
        
        return sm;
    }

    /**
     * Takes the response from a call to retrieve a smart module and returns either a SmartsModule or null.
     * 
     * @param response Response returned from REST call.
     * @return SmartsModule or null
     */
    private SmartsModule getSmartsModuleFromResponse(Response response)
    {
        SmartsModule sm = null;
        // 404 means the module is absent, so null is returned rather than an error.
        if (response.getStatus() == 404){
            return null;
        }
        else if (response.getStatus() != HttpStatus.SC_OK && response.getStatus() != HttpStatus.SC_CREATED) 
        {
            final String restFailMsg = String.format("There was an error generating/getting the smarts module. Rest response: %d", response.getStatus());
            LOGGER.error(restFailMsg);
            throw new SmartsModuleException(requestContext.uuid.toString(), restFailMsg);        	
        }
        String json = getJson(response);
        if (json == null || json.trim().isEmpty()){
            LOGGER.error("The Smarts Module response was null or empty.");
            return null;
        }

        try
        {
            sm = JAXBHelper.unmarshalFromJSON(SmartsModule.class, json);
        }
        catch (IOException e)
        {
            LOGGER.error("Failed to create Smarts Module from json: {}", e);
            return null;
        }

        return sm;

    
    }

    /**
     * Helper to add a query parameter to the QueryParams.  If value is null, parameter is not added.
     * 
     * @param queryParams
     * @param paramName
     * @param value
     */
    private void addQueryParam(QueryParams queryParams, String paramName, String value){
        // A null value drops the parameter entirely rather than sending it empty.
        if (value != null){
            queryParams.add(paramName, value);
        }
    }
    
    private Response getSmartsModule(final String resourceUri,
            final SmartsModuleOptions smartsModuleOptions, final AnalysisScope analysisScope)
    {
        String opts;
        String scope;
        try {
            // Marshalling failures become an IllegalArgumentException, since the inputs could not
            // be serialized.
            opts = JAXBHelper.marshalToJSON(smartsModuleOptions);
            scope = JAXBHelper.marshalToJSON(analysisScope);
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }

        QueryParams queryParams = new QueryParams();
        addQueryParam(queryParams, ANALYSIS_SCOPE, scope);
        addQueryParam(queryParams, SM_OPTS, opts);
        
        return getResponse(resourceUri, queryParams);
    }
    /**
     * Posts the ModuleInfo to create a new smarts module
     * @param mi
     * @param si
     * 
     * @return the REST response
     */
    private Response postSmartsModule(String request, ModuleInfo mi, AnalysisScope scope, SamplingInfo si)
    {
        String postContent;
        String scopeJSON;
        String sampJSON;
        
        try {
        
            postContent = JAXBHelper.marshalToJSON(mi);
            scopeJSON = JAXBHelper.marshalToJSON(scope);
            sampJSON = JAXBHelper.marshalToJSON(si);
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
        
        QueryParams queryParams = new QueryParams();
        addQueryParam(queryParams, ANALYSIS_SCOPE, scopeJSON);
        addQueryParam(queryParams, SAMPLING_INFO, sampJSON);
        
        return postResponse(request, postContent, queryParams);
    }

    private Response updateSmartsModule(String request, SmartsModule sm, ModuleInfo mi, AnalysisScope scope, SamplingInfo si)
    {
        String scopeJSON;
        String sampJSON;
        String moduleJSON;
        String smJSON;
        
        // The existing smarts module is wrapped with a null first argument and sent as the PUT
        // body.
        final SmartsModuleInfo smi = new SmartsModuleInfo(null, sm);
        
        try {
            moduleJSON = JAXBHelper.marshalToJSON(mi);
            scopeJSON = JAXBHelper.marshalToJSON(scope);
            sampJSON = JAXBHelper.marshalToJSON(si);
            smJSON = JAXBHelper.marshalToJSON(smi);

        } catch (IOException e) {
            // A marshalling failure returns a synthetic 400 instead of throwing.
            // getSmartsModuleFromResponse then turns that 400 into a SmartsModuleException.
            return Response.status(Response.Status.BAD_REQUEST).build();            
        }
        
        QueryParams queryParams = new QueryParams();
        addQueryParam(queryParams, ANALYSIS_SCOPE, scopeJSON);
        addQueryParam(queryParams, SAMPLING_INFO, sampJSON);
        addQueryParam(queryParams, MODULE_INFO, moduleJSON);
        
        return putResponse(request, smJSON, queryParams);
    }

    /**
     * Get the smart module for a URI
     *
     * @param uri URI of the smart module
     * @return CompletableFuture of the SmartsModule
     */
    public CompletableFuture<SmartsModule> getSmartModuleAsync(String uri)
    {
        String request = uri;
        // may have already been adjusted
        if (request.startsWith(this.uri))
        {
            request = request.substring(this.uri.length());
        }

        // The path is rewritten after the prefix is removed, because the rewrite matches only a
        // path starting with "/bi/v1".
        request = adjustUriFor217958(request);

        return getAsync(request).thenApply((json) -> {
            return CommonJAXBHelper.unmarshalFromJSON(SmartsModule.class, json);
        });
    }

    /**
     * Gets the Smart Module for a URI
     *
     * @param uri URI of the smart module
     * @return the SmartsModule
     */
    public SmartsModule getSmartsModule(String uri)
    {
        CompletableFuture<SmartsModule> future = getSmartModuleAsync(uri);
        return get(future);
    }

    /**
     * get the smart module progress for a uri
     *
     * @param uri URI of the smart module progress
     * @return CompletableFuture to SmartsModuleProgressSummary
     */
    private CompletableFuture<SmartsModuleProgressSummary> getSmartModuleProgressSummaryAsync(String uri)
    {
        String request = uri;
        // may have already been adjusted
        if (request.startsWith(this.uri))
        {
            request = request.substring(this.uri.length());
        }

        request = adjustUriFor217958(request);

        return getAsync(request).thenApply((json) -> {
            return CommonJAXBHelper.unmarshalFromJSON(
                SmartsModuleProgressSummary.class, json);
        });
    }

    /**
     * gets smart module progress summary
     *
     * @param uri URI of the smart module progress
     * @return the SmartsModuleProgressSummary
     */
    public SmartsModuleProgressSummary getSmartsModuleProgressSummary(String uri)
    {
        CompletableFuture<SmartsModuleProgressSummary> future = getSmartModuleProgressSummaryAsync(uri);
        return get(future);
    }

    /**
     * Create a smarts module for the uri
     *
     * @param uri the smarts model
     * @return smart module job info
     */
    public CompletableFuture<CreateSmartModuleResponse> createSmartModuleAsync(String uri)
    {
        String request = uri;
        // may have already been adjusted
        if (request.startsWith(this.uri))
        {
            request = request.substring(this.uri.length());
        }

        request = adjustUriFor217958(request);

        // The POST body is an empty JSON object, so the URI alone identifies the module to create.
        return postAsync(request, "{}").thenApply((json) -> {
            return CommonJAXBHelper.unmarshalFromJSON(
                CreateSmartModuleResponse.class, json);
        });
    }

    /**
     * Create a smarts module for the uri
     *
     * @param uri the smarts model
     * @return smart module job info
     */
    public CreateSmartModuleResponse createSmartsModule(String uri)
    {
        CompletableFuture<CreateSmartModuleResponse> future = createSmartModuleAsync(uri);
        return get(future);
    }

    private String adjustUriFor217958(String uri)
    {
        // smartsmodules paths are redirected to the smarts module endpoint
        String SMS = "/bi/v1/smarts/knowledge-discovery/smartsmodules";

        // For example, "/bi/v1/smarts/knowledge-discovery/smartsmodules/x" becomes
        // "/bi/v1/smarts/module/x". Any other path is returned unchanged.
        if (uri.startsWith(SMS))
        {
            return uri.replaceFirst("knowledge-discovery/smartsmodules", "module");
        }

        return uri;
    }
}
