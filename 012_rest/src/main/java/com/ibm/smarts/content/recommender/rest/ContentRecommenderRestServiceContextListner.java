/*
 * Starts the content recommender service when the servlet context comes up. On first start it
 * builds and initializes the CA system, creates the recommender over it, then builds the REST
 * server and stores it. Every start then publishes the server's recommender into a static field
 * that the handler base class reads.
 */
package com.ibm.smarts.content.recommender.rest;

import com.ibm.smarts.ca.api.SmartsCaSystem;
import com.ibm.smarts.ca.core.rest.server.AbstractCaRestServiceContextListener;
import com.ibm.smarts.content.recommender.rest.handlers.ContentRecommenderBaseRestApi;
import com.ibm.smarts.core.rest.server.IRestEngineBuilder;
import com.ibm.smarts.system.SmartsSystem;

import javax.servlet.ServletContextEvent;
import javax.servlet.annotation.WebListener;

@WebListener
public class ContentRecommenderRestServiceContextListner extends AbstractCaRestServiceContextListener {

	private SmartsCaSystem system = null;

	@Override
	public void contextInitialized(ServletContextEvent event) {
		super.contextInitialized(event);
		
		// If a server is already held, setup was done before, so only the static assignment below
		// runs.
		if (getServer() == null) {
			//build and component initialize system
			system = SmartsCaSystem.with(caConfig);
			
			try {
				systemRequestContext.setAttribute("serviceInitOwner",false);
				system.componentInitialize(systemRequestContext);
			} finally {
				// This runs in finally, so the startup metrics are logged even when initialization
				// throws.
				String metrics = systemRequestContext.requestMetrics.toString();
				systemLogger.info("Startup metrics: {}", metrics);
			}
			
			IContentRecommenderRest recommender = ContentRecommenderRest.createContentRecommender(caConfig, (SmartsSystem) system);
			systemLogger.info("ContentRecommender: {}", recommender);
			
			IRestEngineBuilder engineBuilder = null;
			ContentRecommenderRestServer server = new ContentRecommenderRestServer(engineBuilder, recommender);
			server.build();
			setServer(server);
		}

		ContentRecommenderBaseRestApi.__static_Recommender = ((ContentRecommenderRestServer) getServer()).getContentRecommender();
	}

}
