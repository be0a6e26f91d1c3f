/*
 * Describes the Insights REST application: which handler classes it serves and which shared
 * objects are injected into them. The constructor keeps the Smarts system and the
 * related-visualization recommender, and it initializes word embeddings when the config asks for
 * them. addSingletonProviders then wraps each kept object in a context resolver, so handlers can
 * receive it by type. staticConfig lists the handler classes, and getStaticConfig returns a config
 * built from that list.
 */
package com.ibm.smarts.insights.rest;

import com.ibm.smarts.core.rest.server.AbstractContextResolver;
import com.ibm.smarts.core.rest.server.AbstractRestServerBuilder;
import com.ibm.smarts.core.rest.server.IRestServerConfiguration;
import com.ibm.smarts.core.rest.server.config.RestServerStaticConfig;
import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.insights.rest.handlers.InsightsAutoSuggestApi;
import com.ibm.smarts.insights.rest.handlers.InsightsInfluencersApi;
import com.ibm.smarts.insights.rest.handlers.InsightsInterestingFieldsApi;
import com.ibm.smarts.insights.rest.handlers.InsightsPDAApi;
import com.ibm.smarts.insights.rest.handlers.InsightsPingApi;
import com.ibm.smarts.insights.rest.handlers.InsightsPotentialTargetsApi;
import com.ibm.smarts.insights.rest.handlers.InsightsRelatedColumnsApi;
import com.ibm.smarts.insights.rest.handlers.InsightsRelatedVisualizationsApi;
import com.ibm.smarts.insights.rest.handlers.InsightsSemanticSearchApi;
import com.ibm.smarts.insights.rest.handlers.InsightsWeightedKeywordsApi;
import com.ibm.smarts.similarity.classifier.common.api.WordEmbeddingProvider;
import com.ibm.smarts.system.SmartsSystem;

import java.util.Properties;

/**
 * Builds the RESTful service that exposes Smarts functionality that is used for Insights.
 *
 */
public class InsightsRestServerBuilder extends AbstractRestServerBuilder {
    /**
     * Handed to its context resolver; it may be null when the server is built from a config alone.
     */
    private final SmartsSystem<?> smartsSystem;
    private final IRelatedVisRecommender relatedVisRecommender;

    /**
     * Constructor.
     *
     * @param requestContext
     * @param config
     * @param smartsSystem
     * @param relatedVisRecommender
     */
    public InsightsRestServerBuilder(RequestContext requestContext, Properties config, SmartsSystem<?> smartsSystem,
            IRelatedVisRecommender relatedVisRecommender) {
        super(requestContext, config);
        this.smartsSystem = smartsSystem;
        this.relatedVisRecommender = relatedVisRecommender;
        // parseBoolean gives false for a missing property or any value other than "true", ignoring
        // case. So embeddings are initialized only on an explicit true, and config must not be
        // null.
        Boolean isGenerateEmbedding = Boolean.parseBoolean(config.getProperty("smarts.core.column.embedding"));
        if(isGenerateEmbedding) {
        	WordEmbeddingProvider.initialize(config);
		}
    }

    /**
     * Get the Rest server static config.
     *
     * @return server static config.
     */
    public static RestServerStaticConfig staticConfig() {
        // Every handler class the server exposes; a new endpoint class is served only once it is
        // listed here.
        Class<?>[] handlers = {
                InsightsPingApi.class,
                // Insights (CA Interface) handlers
                InsightsSemanticSearchApi.class,
                InsightsInfluencersApi.class,
                InsightsInterestingFieldsApi.class,
                InsightsPotentialTargetsApi.class,
                InsightsRelatedVisualizationsApi.class,
                InsightsRelatedColumnsApi.class,
                InsightsWeightedKeywordsApi.class,
                InsightsAutoSuggestApi.class,
                InsightsPDAApi.class
        };
        RestServerStaticConfig ret = new RestServerStaticConfig(handlers);
        return ret;
    }
    
    @Override
    public RestServerStaticConfig getStaticConfig() {
        // Builds a new RestServerStaticConfig on each call instead of caching one.
        return staticConfig();
    }

    @Override
    public void addSingletonProviders(IRestServerConfiguration rsConfig) {

        // Registers the held Smarts system as a singleton context, so every injection of that type
        // gets this one instance.
        rsConfig.addSingletonProvider(new AbstractContextResolver<SmartsSystem<?>>(smartsSystem) {
            @Override
            public SmartsSystem<?> getContext(Class<?> type) {
                return (SmartsSystem<?>) getSingleton(type);
            }
        });
        
        // Same pattern for the recommender: all handlers share the single instance this builder
        // holds.
        rsConfig.addSingletonProvider(new AbstractContextResolver<IRelatedVisRecommender>(relatedVisRecommender) {
            @Override
            public IRelatedVisRecommender getContext(Class<?> type) {
                return getSingleton(type);
            }
        });
    }
}
