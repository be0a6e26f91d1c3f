/*
 * Builds the modeling service when the servlet context starts. After the base listener runs, and
 * only while no server is registered, it starts the REST client factory and builds the system REST
 * client config from caConfig. It then creates and initializes a ModelingSystem, builds and
 * registers a ModelingRestServer around it, and gives the same system to ModelingBaseRestApi for
 * handler instances. Any failure is logged and rethrown.
 */
package com.ibm.smarts.modeling.rest;

import com.ibm.bi.rest.RESTClientFactory;
import com.ibm.smarts.ca.core.rest.client.BIRestClientConfigInfo;
import com.ibm.smarts.ca.core.rest.server.AbstractCaRestServiceContextListener;
import com.ibm.smarts.core.rest.server.IRestEngineBuilder;
import com.ibm.smarts.modeling.rest.handlers.ModelingBaseRestApi;
import com.ibm.smarts.modeling.system.ModelingSystem;

import javax.servlet.ServletContextEvent;
import javax.servlet.annotation.WebListener;

@WebListener
public class ModelingRestServiceContextListener extends AbstractCaRestServiceContextListener
{
    @Override
    public void contextInitialized(ServletContextEvent event)
    {
        systemLogger.info("Initializing ModelingService...");
        
        super.contextInitialized(event);

        try {
            if (null == getServer()) { // build the server only once
                RESTClientFactory.getInstance().startup();
                BIRestClientConfigInfo restConfig = buildBiRestConfig(caConfig);
                buildSystemRccf(restConfig);
                ModelingSystem system = ModelingSystem.with(caConfig);
                systemLogger.info("ModelingSystem: " + system);
                systemLogger.info("ModelingSystem config: " + caConfig);
    
                try {
                    // The attribute is set on the system request context before
                    // componentInitialize receives that context.
                    systemRequestContext.setAttribute("serviceInitOwner", new Boolean(false));
                    system.componentInitialize(systemRequestContext);
                } finally {
                    // This runs in finally, so the startup metrics are logged even when
                    // componentInitialize throws.
                    String metrics = systemRequestContext.requestMetrics.toString();
                    systemLogger.info("ModelingSystem startup metrics: " + metrics);
                }
                
                // The null engine builder goes to the server's second constructor, which passes it
                // on to the base server.
                IRestEngineBuilder engineBuilder = null;
                ModelingRestServer server = new ModelingRestServer(engineBuilder, system);
                server.build();
                setServer(server);
                
                // The static system is set only after the server is registered, so a handler that
                // copies it before this line gets null.
                ModelingBaseRestApi.setStaticModelingSystem(system);
            }
            
            systemLogger.info("Smarts modeling service has initialized");
        } catch (Throwable th) {
            systemLogger.error("Could not initialize ModelingRestService", th);
            // Rethrowing lets the container see the startup failure, and the finally block still
            // logs that initialization finished.
            throw th;
        } finally {
            systemLogger.info("Finished initializing ModelingRestService.");
        }
    }
}
