/*
 * Starts the Explore service when the servlet context initializes. After the base listener has
 * run, it picks the configuration, merges in the Explore defaults, creates and initializes a
 * SmartsCaSystem, then builds the REST server and registers it. The created system is kept in a
 * static field and is also handed to ExploreBaseRestApi so request handlers share it. Shutdown
 * only logs and then defers to the base listener.
 */
package com.ibm.smarts.explore.rest;

import com.ibm.smarts.ca.api.SmartsCaSystem;
import com.ibm.smarts.ca.core.rest.server.AbstractCaRestServiceContextListener;
import com.ibm.smarts.core.rest.server.IRestEngineBuilder;
import com.ibm.smarts.core.util.ConfigUtil;
import com.ibm.smarts.explore.rest.config.ExploreRestProps;
import com.ibm.smarts.explore.rest.handlers.ExploreBaseRestApi;
import com.ibm.smarts.system.SmartsSystem;

import java.util.Properties;

import javax.servlet.ServletContextEvent;
import javax.servlet.annotation.WebListener;

@WebListener
public class ExploreRestServiceContextListener extends AbstractCaRestServiceContextListener {
    /**
     * When non-null, this is used in place of caConfig as the configuration the Explore defaults
     * are merged with.
     */
    private static Properties __injectedConfig = null;
    private static SmartsCaSystem system = null;

    public void contextInitialized(ServletContextEvent sce) {
        systemLogger.info("Initializing Smarts Hub...");

        super.contextInitialized(sce);

        // The configuration source is chosen before the merge, so the Explore defaults are
        // combined with whichever source was picked.
        Properties config = caConfig;
        if (__injectedConfig != null) {
            config = __injectedConfig;
        }

        // merge explore props
        config = ConfigUtil.mergeProps(ExploreRestProps.getDefaultConfig(), config);
        systemLogger.info("ExploreRestServer config: " + config);

        //create Explore system
        system = SmartsCaSystem.with(config);
        systemLogger.info("SmartsCaSystem: " + system);

        // The finally block logs the collected startup metrics even when componentInitialize
        // throws. The exception still propagates, and in that case the server is not built.
        try {
            // put flag in request context
            systemRequestContext.setAttribute("serviceInitOwner", false);
            // initialize
            system.componentInitialize(systemRequestContext);
        }
        finally {
            String metrics = systemRequestContext.requestMetrics.toString();
            systemLogger.info("Startup metrics: {}", metrics);
        }

        // The base server constructor receives a null engine builder.
        IRestEngineBuilder engineBuilder = null;
        ExploreRestServer server = new ExploreRestServer(engineBuilder, (SmartsSystem<?>) system);
        server.build();
        setServer(server);

        ExploreBaseRestApi.setStaticCaSystem(system);

        systemLogger.info("Explore service has initialized");
    }

    public void contextDestroyed(ServletContextEvent sce) {
        systemLogger.info("Destroying Smarts Hub...");
        super.contextDestroyed(sce);

    }
}
