/*
 * When the servlet context starts, builds the recommender REST server once and publishes its
 * recommender to the handlers through a static field. If no server exists yet, it initializes the
 * CA system, creates the recommender with that system, builds the server and stores it. Later
 * calls reuse the stored server.
 */
package com.ibm.smarts.visualization.recommender.rest;

import com.ibm.smarts.ca.api.SmartsCaSystem;
import com.ibm.smarts.ca.core.rest.server.AbstractCaRestServiceContextListener;
import com.ibm.smarts.core.rest.server.IRestEngineBuilder;
import com.ibm.smarts.system.SmartsSystem;
import com.ibm.smarts.visualization.recommender.rest.handlers.VisRecommenderBaseRestApi;

import javax.servlet.ServletContextEvent;
import javax.servlet.annotation.WebListener;

@WebListener
public class VisRecommenderRestServiceContextListener extends AbstractCaRestServiceContextListener {

	private SmartsCaSystem system = null;

	@Override
	public void contextInitialized(ServletContextEvent event) {
		super.contextInitialized(event);
		if (getServer() == null) {
			// This is not thread safe
			system = SmartsCaSystem.with(caConfig);
			try {
				systemRequestContext.setAttribute("serviceInitOwner", false);
				system.componentInitialize(systemRequestContext);
			}
			finally {
				// Runs in finally so the startup metrics are logged even when system
				// initialization throws.
				String metrics = systemRequestContext.requestMetrics.toString();
				systemLogger.info("Startup metrics: {}", metrics);
			}
			IVisRecommender visRecommender = VisRecommender.createVisRecommender(caConfig, (SmartsSystem) system);
			systemLogger.info("VisRecommender: {}", visRecommender);
			IRestEngineBuilder engineBuilder = null;
			VisRecommenderRestServer server = new VisRecommenderRestServer(engineBuilder, visRecommender);
			server.build();
			setServer(server);
		}
		// Runs on every call, including when a server already existed, so handlers created
		// afterwards pick up the recommender in setUpContext.
		VisRecommenderBaseRestApi.__static_visRecommender = ((VisRecommenderRestServer) getServer()).getVisRecommender();
	}
}
