/*
 * Serves the knowledge-discovery REST handlers. JSON bodies are unmarshalled into request objects,
 * and ids are mapped to and from "/bi/v1/objects/<id>" resource URIs. Create and update requests
 * go to SmartsModuleBuilder with settings drawn from the shared SmartsCaSystem: a non-null id
 * selects the asynchronous build, which answers with the builder's key, while a null id builds
 * synchronously and returns the module itself. Module and progress reads go through a per-request
 * ISmartsCa, and cancel and delete act directly on the system's flow-executor and persistence
 * stores.
 */
package com.ibm.smarts.ca.builder;

import com.ibm.smarts.ca.api.ISmartsCa;
import com.ibm.smarts.ca.api.SmartsCaSystem;
import com.ibm.smarts.ca.core.impl.SmartsCaCoreHelper;
import com.ibm.smarts.ca.rest.CaRestDataProviderModuleInfo;
import com.ibm.smarts.core.rest.server.RestHandlers;
import com.ibm.smarts.core.util.JsonParserHelper;
import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.model.builder.KnowledgeDiscoveryRequest;
import com.ibm.smarts.model.builder.ModuleInfo;
import com.ibm.smarts.model.builder.SamplingInfo;
import com.ibm.smarts.model.builder.SmartsModuleInfo;
import com.ibm.smarts.model.builder.SmartsModuleOptions;
import com.ibm.smarts.model.module.CreateSmartModuleResponse;
import com.ibm.smarts.model.progress.SmartsModuleProgressSummary;
import com.ibm.smarts.pipeline.apis.FlowExecutor;
import com.ibm.smarts.pipeline.apis.IContext;
import com.ibm.smarts.schema.AnalysisScope;
import com.ibm.smarts.schema.SmartsModule;
import com.ibm.smarts.schema.util.JAXBHelper;
import com.ibm.smarts.smartsmodule.builder.SmartsModuleBuilder;
import com.ibm.smarts.smartsmodule.builder.SmartsModuleBuilderSettings;
import com.ibm.smarts.smartsmodule.builder.api.ISmartsModuleBuilder;
import com.ibm.smarts.smartsmodule.builder.exceptions.SmartsBuilderException;
import com.ibm.smarts.store.api.TypeNames;
import com.ibm.smarts.store.api.config.StoreConfig;
import com.ibm.smarts.store.api.provider.IPersistenceProvider;
import com.ibm.smarts.store.api.query.StoreStatus;

import edu.emory.mathcs.backport.java.util.Collections;

import java.io.IOException;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SmartsCaModuleBuilderApiImpl implements ISmartsModuleBuilder, RestHandlers {
    private static final Logger log = LoggerFactory.getLogger(SmartsCaModuleBuilderApiImpl.class);

    /**
     * The two placeholders receive the target type and the raw JSON text that failed to parse.
     */
    private static final String CA_BAD_UNMARSHAL = "Unable to un-marshall {}, from: {}";

    /**
     * Every request handled by this instance shares this system's stores, providers, executor and
     * configuration.
     */
    private final SmartsCaSystem caSystem;

    public SmartsCaModuleBuilderApiImpl(SmartsCaSystem caSystem) {
        this.caSystem = caSystem;
    }

    /**
     * Example: "abc" becomes "/bi/v1/objects/abc". A null id stays null, which
     * getSmartsModuleWithUriHandler turns into a bad request.
     */
    private String convertIdToResourceUri(String id) {
       if( id == null )
           return null;
        String resourceUri = String.format("/bi/v1/objects/%s", id);
        return resourceUri;
    }

    /**
     * Keeps only the text after the last '/': "/bi/v1/objects/abc" gives "abc", and so does
     * "/bi/v1/objects/abc/", because split drops trailing empty strings. A value with no '/' is
     * returned unchanged, so converting an id that is already bare is harmless.
     */
    private String convertResourceUriToId(String resourceUri) {
        if( resourceUri == null )
            return null;
        String[] parts = resourceUri.split("/");
        return parts[parts.length - 1];
    }


    /**
     * Deserialize json into object. 
     * 
     * Returns null if the json string is null or blank.
     */
    @SuppressWarnings("unchecked")
    private <T> T unmarshallRequest(Class<T> type, String jsonString) throws IOException {
        // A blank body yields null instead of an error. The get handler then carries on with a
        // null scope or options, while the create and update handlers answer with a bad request.
        if( jsonString == null || jsonString.trim().isEmpty() )
            return null;

        T value;
        try {
            value = JAXBHelper.unmarshalJaxbAnnotatedObjectFromJSON(type, jsonString);
        } catch (IOException e) {
            log.error(CA_BAD_UNMARSHAL, type, jsonString);
            // The error is logged here with the offending JSON and then rethrown, so each handler
            // can map it to a bad request.
            throw e; // rethrow
        }
        return value;
    }

    /**
     * @param requestContext may not be null
     * @param resourceUri may be null
     * @param samplingInfo may be null
     * @param smartsModuleOptions may be null
     * @param moduleInfo may not be null
     * 
     * @return a SmartsModuleBuilderSettings object.
     */
    private SmartsModuleBuilderSettings createSmartsModuleBuilderSettings(@Nonnull RequestContext requestContext, @Nullable String resourceUri, @Nullable AnalysisScope analysisScope, @Nullable SamplingInfo samplingInfo, @Nullable SmartsModuleOptions smartsModuleOptions, @Nullable ModuleInfo moduleInfo){

        SmartsModuleBuilderSettings settings = new SmartsModuleBuilderSettings(requestContext);
        settings.setStoreProvider(caSystem.storeProvider);
        settings.setDataProvider(caSystem.dataProvider);
        
        settings.setNLP(caSystem.getNlp());

        // The data provider is told where the CA server is by taking "smarts.ca.core.caServer.url"
        // from the config.
        settings.setDataProviderModuleInfo(new CaRestDataProviderModuleInfo(caSystem.caConfig.getProperty("smarts.ca.core.caServer.url")));
        settings.setExecutorService(caSystem.getExecutorService());

        // fill in configured defaults for unset sample size and seed
        if(samplingInfo != null) {
            if( samplingInfo.getSampleTarget() != null ) {
                if( samplingInfo.getSampleTarget().getSampleSize() == 0 ) {
                    samplingInfo.getSampleTarget().setSampleSize(Integer.valueOf(caSystem.caConfig.getProperty("smarts.ca.samples.size")));
                }
                if( samplingInfo.getSampleTarget().getSampleSeed() == Integer.MIN_VALUE ) {
                    samplingInfo.getSampleTarget().setSampleSeed(Integer.valueOf(caSystem.caConfig.getProperty("smarts.ca.samples.seed")));
                }
            }
        }
        settings.setSamplingInfo(samplingInfo);
        settings.setAnalysisScope(analysisScope);
        // A null publishing URI is what the synchronous create and update paths pass here.
        settings.setPublishingURI(resourceUri);
        settings.setSystemConfig(caSystem.caConfig);
        settings.setSmartsModuleOptions(smartsModuleOptions);

        // This dereferences moduleInfo directly; the handlers in this class reject a null
        // moduleInfo before they reach this point.
        settings.setModuleHasOverwrites( moduleInfo.hasOverwrites() );

        return settings;
    }

    /**
     * The id is wrapped into a resource URI and unwrapped again in getSmartsModule, so in effect
     * it passes straight through; a null id produces a 400.
     */
    public Response getSmartsModuleWithIdHandler(RequestContext requestContext, String id, String analysisScope, String smartsModuleOptions) {

        String resourceUri=convertIdToResourceUri(id);

        return getSmartsModuleWithUriHandler(requestContext, resourceUri, analysisScope, smartsModuleOptions);
    }


    public Response getSmartsModuleWithUriHandler(RequestContext requestContext, String resourceUri, String analysisScope, String smartsModuleOptions) {
        if (resourceUri == null) {
            return badRequest();
        }
        AnalysisScope scope;
        SmartsModuleOptions smOptions;
        try {
            // A malformed scope or options body gives 400, while an empty one simply leaves that
            // value null.
            scope = unmarshallRequest(AnalysisScope.class, analysisScope);
            smOptions = unmarshallRequest(SmartsModuleOptions.class, smartsModuleOptions);
         } catch (IOException e) {
             return badRequest();
         }

        SmartsModule smartsModule = getSmartsModule(requestContext, resourceUri, scope, smOptions);
        if (smartsModule != null) {
            // Concepts-only requests are first turned into a JSON string by
            // JsonParserHelper.toJsonNonNullNonEmpty; otherwise the module object is handed to
            // GETjson as it is.
            if( smOptions != null && smOptions.isConceptsOnly() ) {
                return GETjson(JsonParserHelper.toJsonNonNullNonEmpty(smartsModule));
            }
            else 
                return GETjson(smartsModule);
        }
        else {
            // A null module from the per-request service becomes a 404.
            return notFound();
        }
    }

    /*
     * This method is used to retrieve SmartsModule doc.
     */
    public SmartsModule getSmartsModule(
            @Nonnull RequestContext requestContext,
            @Nonnull String resourceUri,
            AnalysisScope analysisScope,
            SmartsModuleOptions smartsModuleOptions) 
    {
        ISmartsCa smartsCa = caSystem.smartsForRequest(requestContext);
        /*
         * Extracting the y value from the uri. Note at this moment the uri is expected to be in the format: ... /objects/<y>
         */
        String id = convertResourceUriToId(resourceUri);

        return smartsCa.getSmartsModule(id, smartsModuleOptions);
    }

    /**
     * The resource URI comes from the request path; once converted to an id it is non-null, so
     * this route uses the asynchronous build unless the path is missing.
     */
    public Response createSmartsModuleHandler(RequestContext requestContext, String resourceUri, String knowledgeDiscoveryRequest) {
        try {
            KnowledgeDiscoveryRequest kdsRequest = unmarshallRequest(KnowledgeDiscoveryRequest.class, knowledgeDiscoveryRequest);
            if (kdsRequest == null) {
                return badRequest();
            }
            return createSmartsModuleHandler(convertResourceUriToId(resourceUri), requestContext, kdsRequest.getModuleInfo(), kdsRequest.getSmartsModuleInfo(), kdsRequest.getAnalysisScope(), kdsRequest.getSampleInfo(), kdsRequest.getSmartsModuleOptions());
                } catch (IOException e) {
            return badRequest();
        }
    }

    /**
     * Here the resource URI is read from the request body instead; a body without one leaves the
     * id null, so the module is built synchronously and returned with 200.
     */
    public Response createSmartsModuleHandler(RequestContext requestContext, String knowledgeDiscoveryRequest) {
        try {
            KnowledgeDiscoveryRequest kdsRequest = unmarshallRequest(KnowledgeDiscoveryRequest.class, knowledgeDiscoveryRequest);
            if (kdsRequest == null) {
                return badRequest();
            }

            String resourceUri = kdsRequest == null ? null : kdsRequest.getResourceUri();
            return createSmartsModuleHandler(convertResourceUriToId(resourceUri), requestContext, kdsRequest.getModuleInfo(), kdsRequest.getSmartsModuleInfo(), kdsRequest.getAnalysisScope(), kdsRequest.getSampleInfo(), kdsRequest.getSmartsModuleOptions() );
        } catch (IOException e) {
            return badRequest();
        }
    }

    /**
     * @param resourceUri - used to publish the smartsModule to. If null, the smartsModule is built synchronously and returned.
     */
    public Response createSmartsModuleHandler(String resourceUri, RequestContext requestContext, ModuleInfo moduleInfo, SmartsModuleInfo smartsModuleInfo, 
            AnalysisScope analysisScope, SamplingInfo samplingInfo, SmartsModuleOptions smartsModuleOptions) {
        // Module info is the one input a create cannot do without; the other parts may be null.
        if (moduleInfo == null) {
            return badRequest();
        }
        try {
            if (resourceUri != null) {
                String smartsModuleUri = createSmartsModuleAsync(resourceUri, requestContext, moduleInfo, smartsModuleInfo, analysisScope, samplingInfo, smartsModuleOptions);
                // The asynchronous path answers 202 with the builder's key as the body.
                return createResponse(Status.ACCEPTED, smartsModuleUri);
            } else {
                SmartsModule smartsModule = createSmartsModule(requestContext, moduleInfo, smartsModuleInfo, analysisScope, samplingInfo, smartsModuleOptions);
                return createResponse(Status.OK, smartsModule);
            }
        } catch (SmartsBuilderException e) {
            // Builder failures become a 500 whose text includes the exception.
            return createResponse(Status.INTERNAL_SERVER_ERROR, "Failed during creating smartsModule" + e);
        }
    }

    public SmartsModule createSmartsModule(
            @Nonnull RequestContext requestContext, 
            @Nonnull ModuleInfo moduleInfo, 
            @Nullable SmartsModuleInfo smartsModuleInfo, 
            @Nullable AnalysisScope analysisScope, 
            @Nullable SamplingInfo samplingInfo,
            @Nullable SmartsModuleOptions smartsModuleOptions
    ) 
    throws SmartsBuilderException
    {
        SmartsModuleBuilderSettings settings = createSmartsModuleBuilderSettings(
            requestContext
          , null // resourceUri
          , analysisScope
          , samplingInfo
          , smartsModuleOptions
          , moduleInfo
        );

        // The builder returns a key/value pair; with no publishing URI, the caller here takes the
        // value, the built module.
        return SmartsModuleBuilder.build(moduleInfo, smartsModuleInfo, settings).getValue();
    }

    public String createSmartsModuleAsync(@Nonnull String resourceUri, 
            @Nonnull RequestContext requestContext,
            @Nonnull ModuleInfo moduleInfo, 
            @Nullable SmartsModuleInfo smartsModuleInfo,
            @Nullable AnalysisScope analysisScope, 
            @Nullable SamplingInfo samplingInfo,
            @Nullable SmartsModuleOptions smartsModuleOptions
    ) 
    throws SmartsBuilderException
    {
        SmartsModuleBuilderSettings settings = createSmartsModuleBuilderSettings(
            requestContext
          , resourceUri
          , analysisScope
          , samplingInfo
          , smartsModuleOptions
          , moduleInfo
        );

        // With a publishing URI set, the caller takes the key, which the handler returns as the
        // module URI.
        return SmartsModuleBuilder.build(moduleInfo, smartsModuleInfo, settings).getKey();
    }

    public Response updateSmartsModuleHandler(RequestContext requestContext, String resourceUri, String knowledgeDiscoveryRequest) {
        try {
            KnowledgeDiscoveryRequest kdsRequest = unmarshallRequest(KnowledgeDiscoveryRequest.class, knowledgeDiscoveryRequest);
            if (kdsRequest == null) {
                return badRequest();
            }
            return updateSmartsModuleHandler(convertResourceUriToId(resourceUri), requestContext, kdsRequest.getModuleInfo(), kdsRequest.getSmartsModuleInfo(), kdsRequest.getAnalysisScope(), kdsRequest.getSampleInfo(), kdsRequest.getSmartsModuleOptions());
        } catch (IOException e) {
            return badRequest();
        }
    }

    /**
     * @param resourceUri - if null, the smartsModule is updated synchronously and returned
     */
    public Response updateSmartsModuleHandler(String resourceUri, RequestContext requestContext,
            ModuleInfo moduleInfo, SmartsModuleInfo smartsModuleInfo, AnalysisScope analysisScope, SamplingInfo samplingInfo, SmartsModuleOptions smartsModuleOptions)
    {

        // An update needs both the existing module's info and the module info; either one missing
        // gives 400.
        if( smartsModuleInfo == null || moduleInfo == null ) {
            return badRequest();
        }
        try {
            if( resourceUri == null ) {
                SmartsModule smartsModule = updateSmartsModule(requestContext, smartsModuleInfo, moduleInfo, analysisScope, samplingInfo, smartsModuleOptions); 
                return createResponse(Status.OK, smartsModule);
            }
            else {
                String uri = updateSmartsModuleAsync(resourceUri, requestContext, smartsModuleInfo, moduleInfo, analysisScope, samplingInfo, smartsModuleOptions);
                // The 202 body carries an empty first field plus the paths for fetching the module
                // and its progress, both built from the key the builder returned.
                CreateSmartModuleResponse response = new CreateSmartModuleResponse("", SmartsCaCoreHelper.buildKnowledgeGetSmartsModulePath(uri), SmartsCaCoreHelper.buildKnowledgeGetProgressPath(uri, analysisScope));
                return createResponse(Status.ACCEPTED, response);
            }

        } catch (SmartsBuilderException e) {
            return createResponse(Status.INTERNAL_SERVER_ERROR, "Failed during updating smartsModule:" + e);
        } catch (IOException e) {
            // Errors while producing the response are also reported as 500, unlike body-parsing
            // errors, which give 400.
            return createResponse(Status.INTERNAL_SERVER_ERROR, "Failed to generate response:" + e);
        } 
    }
    
    /**
     * This is the sync version of the updateSmartsModule 
     */
    public SmartsModule updateSmartsModule(
            @Nonnull RequestContext requestContext,
            @Nonnull SmartsModuleInfo smartsModuleInfo,
            ModuleInfo moduleInfo, 
            AnalysisScope analysisScope,
            SamplingInfo samplingInfo,  
            @Nullable SmartsModuleOptions smartsModuleOptions)
                    throws SmartsBuilderException
    {

        SmartsModuleBuilderSettings settings = createSmartsModuleBuilderSettings(requestContext, null, analysisScope, samplingInfo, smartsModuleOptions, moduleInfo);
        // The update flag, together with the smartsModuleInfo passed to build, is what makes this
        // differ from a create with the same inputs.
        settings.setUpdateSmartsModule(true);
        return SmartsModuleBuilder.build(moduleInfo, smartsModuleInfo, settings).getValue();
    }

    public String updateSmartsModuleAsync(
            String resourceUri, 
            RequestContext requestContext, 
            SmartsModuleInfo smartsModuleInfo,
            ModuleInfo moduleInfo, 
            AnalysisScope analysisScope, 
            SamplingInfo samplingInfo,  
            @Nullable SmartsModuleOptions smartsModuleOptions)
            throws SmartsBuilderException
    {

        SmartsModuleBuilderSettings settings = createSmartsModuleBuilderSettings(requestContext, resourceUri, analysisScope, samplingInfo, smartsModuleOptions, moduleInfo);
        settings.setUpdateSmartsModule(true);
        return SmartsModuleBuilder.build(moduleInfo, smartsModuleInfo, settings).getKey();
    }

    public SmartsModuleProgressSummary getProgressSummary(@Nonnull RequestContext requestContext, @Nonnull String resourceUri,
            AnalysisScope scope) {
        ISmartsCa smartsCa = caSystem.smartsForRequest(requestContext);
        /*
         * Extracting the y value from the uri. Note at this moment the uri is expected to be in the format: ... /objects/<y>
         */
        String id = convertResourceUriToId(resourceUri);

        return smartsCa.getProgressSummary(id, scope);
    }

    /**
     * The id is looked up in the flow-executor store, which keeps the live executors, and the
     * executor is cancelled if it is still registered; if none is found, that is not an error.
     * Without bDelete the result reports success whatever was found. With bDelete, the already
     * bare id is converted again in deleteSmartModule, which leaves it unchanged.
     */
    public StoreStatus cancelSmartModule(String resourceUri, RequestContext requestContext, boolean bDelete) {
        resourceUri = convertResourceUriToId(resourceUri);
        FlowExecutor<IContext> flowExecutor = caSystem.storeProvider.getFlowExecutorStore().getById(resourceUri);
        if (flowExecutor != null) {
            flowExecutor.cancel();
        }
        
        if( bDelete ) {
            return deleteSmartModule(resourceUri, requestContext);
        }
        else
            return new StoreStatus(true, Collections.emptyList());
    }

    public StoreStatus deleteSmartModule(String resourceUri, RequestContext requestContext) {
        
        // A null URI, or no DDS persistence provider for the request's locale, gives a status with
        // false and an empty list.
        if(resourceUri != null) {
            resourceUri = convertResourceUriToId(resourceUri);
            StoreConfig config = new StoreConfig(requestContext.locale, TypeNames.DDS);
            IPersistenceProvider store = caSystem.storeProvider.getPersistenceProvider(config);
            if(store != null) {
                return store.delete(requestContext, resourceUri, "", Collections.emptyList());
            }
        }
        return new StoreStatus(false, Collections.emptyList());
    }
}
