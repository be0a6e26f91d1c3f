/*
 * Builds the Insights service once, when the web application starts. After the base listener runs,
 * it starts the REST client factory and creates and initializes a SmartsCaSystem from the CA
 * config. From that system it builds the related-visualization recommender, then builds the
 * InsightsRestServer and stores it. The system and the recommender are also published as static
 * values on InsightsBaseRestApi. Any failure is logged and rethrown, so startup fails.
 */
package com.ibm.smarts.insights.rest;

import com.ibm.bi.rest.RESTClientFactory;
import com.ibm.smarts.ca.api.SmartsCaSystem;
import com.ibm.smarts.ca.core.rest.client.BIRestClientConfigInfo;
import com.ibm.smarts.ca.core.rest.server.AbstractCaRestServiceContextListener;
import com.ibm.smarts.core.rest.server.IRestEngineBuilder;
import com.ibm.smarts.fields.recommender.api.InterestingFieldsRecommender;
import com.ibm.smarts.fields.recommender.core.InterestingFieldsRecommenderImpl;
import com.ibm.smarts.insights.rest.handlers.InsightsBaseRestApi;
import com.ibm.smarts.store.api.provider.IStoreProvider;

import java.util.Properties;

import javax.servlet.ServletContextEvent;
import javax.servlet.annotation.WebListener;

/**
 * Servlet context listener to initialize insights service resources.
 *
 */
@WebListener
public class InsightsRestServiceContextListener extends AbstractCaRestServiceContextListener {

    @Override
    public void contextInitialized(ServletContextEvent event) {
        systemLogger.info("Initializing InsightsRestService...");
        super.contextInitialized(event);
        try {
            // All setup is skipped when a server is already set, so a second initialization does
            // not build another system.
            if (getServer() == null) {
                RESTClientFactory.getInstance().startup();
                Properties config = caConfig;
                systemLogger.info("InsightsRestServer config: " + config);

                // Create the required artifacts
                BIRestClientConfigInfo restConfig = buildBiRestConfig(config);
                buildSystemRccf(restConfig);
                SmartsCaSystem system = SmartsCaSystem.with(config);
                systemLogger.info("SmartsCaSystem: " + system);
                try {
                    // Initialize the smarts system
                    systemRequestContext.setAttribute("serviceInitOwner", new Boolean(false));
                    system.componentInitialize(systemRequestContext);
                } finally {
                    // Metrics are logged in finally, so startup timings appear even when
                    // componentInitialize throws.
                    String metrics = systemRequestContext.requestMetrics.toString();
                    systemLogger.info("Startup metrics: " + metrics);
                }
                
                IStoreProvider storeProvider = system.getStoreProvider();
                // These objects read from the system, so they are created only after
                // componentInitialize has returned.
                InterestingFieldsRecommender fieldRecommender = new InterestingFieldsRecommenderImpl(system.getKnowledgeDiscoveryService());
                IRelatedVisRecommender relatedVisRecommender = new RelatedVisRecommender(system, config, storeProvider, fieldRecommender);
                systemLogger.info("RelatedVisRecommender: {}", relatedVisRecommender);

                IRestEngineBuilder engineBuilder = null;
                InsightsRestServer server = new InsightsRestServer(engineBuilder, system, relatedVisRecommender);
                // Build the server
                server.build();
                // The server is stored only after build succeeds; if build throws, getServer stays
                // null.
                setServer(server);
                
                //setting system and relatedVisRecommender for the service.
                InsightsBaseRestApi.setStaticCaSystem(system);
                InsightsBaseRestApi.setStaticRelatedVisRecommender(relatedVisRecommender);
                
                systemLogger.info("Smarts insights service has initialized");
            }
        } catch (Throwable th) {
            systemLogger.error("Could not initialize InsightsRestService", th);
            // Rethrowing lets the servlet container see the failure, and the finally block still
            // logs completion.
            throw th;
        } finally {
            systemLogger.info("Finished initializing InsightsRestService");
        }
    }

}
