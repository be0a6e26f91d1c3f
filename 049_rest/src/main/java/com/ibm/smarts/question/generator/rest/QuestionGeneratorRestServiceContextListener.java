/*
 * Servlet context listener that, on web application startup, builds the SmartsCaSystem, then
 * builds the REST server on top of it, and hands the system to the handler base class through a
 * static setter. The system is initialized before the server is built, and the static copy lets
 * handler instances pick it up in their post-construct step.
 */
package com.ibm.smarts.question.generator.rest;

import com.ibm.smarts.ca.api.SmartsCaSystem;
import com.ibm.smarts.ca.core.rest.server.AbstractCaRestServiceContextListener;
import com.ibm.smarts.core.rest.server.IRestEngineBuilder;
import com.ibm.smarts.question.generator.rest.handlers.QuestionGeneratorBaseRestApi;

import java.util.Properties;

import javax.servlet.ServletContextEvent;
import javax.servlet.annotation.WebListener;

@WebListener
public class QuestionGeneratorRestServiceContextListener extends AbstractCaRestServiceContextListener {

	private static Properties __injectedConfig = null;
	private static SmartsCaSystem system = null;

	@Override
	public void contextInitialized(ServletContextEvent event) {
		systemLogger.info("Initializing Smarts Hub...");
		super.contextInitialized(event);

		final Properties config;
		// A configuration placed in the static field takes precedence over the one loaded by the
		// superclass.
		if (__injectedConfig != null) {
			config = __injectedConfig;
		} else {
			config = this.caConfig;
		}

		systemLogger.info("Question Generator Service config: " + config);

		// Initialize SmartsSystem service
		system = SmartsCaSystem.with(config);
		systemLogger.info("SmartsCaSystem: " + system);
		try {
			systemRequestContext.setAttribute("serviceInitOwner", false);
			system.componentInitialize(systemRequestContext);
		} finally {
			// Startup metrics are logged even if component initialization throws; the exception
			// still propagates, and the server is then not built.
			String metrics = systemRequestContext.requestMetrics.toString();
			systemLogger.info("Startup metrics: {}", metrics);
		}

		// Initialize REST server after SmartsSystem
		IRestEngineBuilder engineBuilder = null;
		final QuestionGeneratorRestServer server = new QuestionGeneratorRestServer(engineBuilder, system);
		server.build();
		setServer(server); 
		QuestionGeneratorBaseRestApi.setStaticCaSystem(system);
		systemLogger.info("Question Generator service has been initialized");
	}


	@Override
	public void contextDestroyed(ServletContextEvent event) {
		systemLogger.info("Destroying Smarts Hub...");
		super.contextDestroyed(event);
	}
}
