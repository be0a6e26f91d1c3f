/*
 * Creates a REST server that registers exactly one InsightsRestServerBuilder. It can be built from
 * a Properties config alone, or from an engine builder together with the Smarts system and
 * related-visualization recommender the handlers should receive.
 */
package com.ibm.smarts.insights.rest;

import com.ibm.smarts.core.rest.server.AbstractRestServer;
import com.ibm.smarts.core.rest.server.IRestEngineBuilder;
import com.ibm.smarts.system.SmartsSystem;

import java.util.Properties;

/**
 * Root container for {@link InsightsRestServerBuilder} instances.
 *
 */
public class InsightsRestServer extends AbstractRestServer {

    /**
     * Constructor.
     * 
     * @param config
     *            properties
     */
    public InsightsRestServer(Properties config) {
        // With only a config, the builder gets null for both the system and the recommender, so
        // their resolvers hold null.
        super(config, (IRestEngineBuilder) null);
        addBuilder(new InsightsRestServerBuilder(requestContext, config, null, null));
    }

    /**
     * Constructor.
     * 
     * @param engineBuilder
     * @param smartsSystem
     * @param relatedVisRecommender
     */
    public InsightsRestServer(IRestEngineBuilder engineBuilder, SmartsSystem<?> smartsSystem, IRelatedVisRecommender relatedVisRecommender) {
        super(engineBuilder);
        // requestContext and config are inherited fields, read only after the super call has run.
        addBuilder(new InsightsRestServerBuilder(requestContext, config, smartsSystem, relatedVisRecommender));
    }
}
