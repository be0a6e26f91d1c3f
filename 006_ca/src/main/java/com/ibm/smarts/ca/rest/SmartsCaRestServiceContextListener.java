package com.ibm.smarts.ca.rest;

import com.ibm.bi.rest.RESTClientFactory;
import com.ibm.smarts.ca.api.SmartsCaSystem;
import com.ibm.smarts.ca.core.rest.client.BIRestClientConfigInfo;
import com.ibm.smarts.ca.core.rest.server.AbstractCaRestServiceContextListener;
import com.ibm.smarts.ca.rest.handlers.SmartsCaBaseRestApi;
import com.ibm.smarts.core.logging.PerformanceLogger;
import com.ibm.smarts.core.rest.server.IRestEngineBuilder;
import com.ibm.smarts.system.rest.handlers.SystemBaseRestApi;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;

import javax.servlet.ServletContextEvent;
import javax.servlet.annotation.WebListener;

/**
 * Service context listener to initialize/startup Smarts-CA REST service.
 */
@WebListener
public class SmartsCaRestServiceContextListener extends AbstractCaRestServiceContextListener {

    /**
     * Classpath-style path of the properties file for this service.
     */
    public static final String CONFIG_PATH = "/configSmarts.properties";
    public static final String SMARTS_CA_SERVICE_ID = "SmartsCaService";

    /**
     * Set once during initialization and shared with the request handlers through their static
     * fields.
     */
    private static SmartsCaSystem system = null;

    // Externally supplied config; when set, it is used instead of the
    // resolved properties.
    public static Properties __injectedConfig = null;

    @Override
    public void contextInitialized(ServletContextEvent event) {
        systemLogger.info("Initializing Smarts-CA...");
        super.contextInitialized(event);

        try {
            // Initialization runs only when no server is registered yet, so a second call leaves
            // the existing server in place.
            if (getServer() == null) {
                // Startup rest client
                RESTClientFactory.getInstance().startup();

                // Build the SmartsCaSystem
                final Properties config;
                // An injected config replaces the resolved properties entirely; nothing from the
                // resolved file is merged in.
                if (__injectedConfig != null) {
                    config = __injectedConfig;
                } else {
                    config = resolveProperties(SmartsCaRestServiceContextListener.caConfig);
                }
                systemLogger.info("SmartsCaRestServer config: " + config);

                // Init log folder and performance logger
                String caLogsPath = config.getProperty("smarts.core.logsFolder");
                // The logs folder must exist before the performance logger opens its file inside
                // it.
                createSmartsLogsFolder(caLogsPath);
                // Performance logging is on only when the property is exactly "true" ignoring
                // case; a missing property counts as false.
                if (Boolean.parseBoolean(config.getProperty("smarts.core.performance.logging"))) {
                    PerformanceLogger.init(caLogsPath + File.separator + "performance.log");
                }
                // build bi-rest client config
                BIRestClientConfigInfo restConfig = buildBiRestConfig(config);

                // build rc client
                buildSystemRccf(restConfig);

                // The REST client factory and the client config are set up before the system is
                // built.
                system = SmartsCaSystem.with(config);
                systemLogger.info("SmartsCaSystem: " + system);

                // Use the system request context as the foundation for the requests that will follow
                try {
                    // Marks this context as the owner of service init before the system
                    // initializes with it: this service indexes the ontologies' clues in the CA
                    // search service, through the CA client manager that the runner registers.
                    systemRequestContext.setAttribute("serviceInitOwner", Boolean.TRUE);
                    executeInCaNoIdentity(rc -> { system.componentInitialize(rc); return null; });
                } finally {
                    // Startup metrics are logged even when component initialization throws.
                    String metrics = systemRequestContext.requestMetrics.toString();
                    systemLogger.info("Startup metrics: " + metrics);
                }

                // Build the SmartsCaRestServer
                final IRestEngineBuilder engineBuilder = null;
                // A null engine builder is passed on as is.
                final SmartsCaRestServer server = new SmartsCaRestServer(engineBuilder, system);
                server.build();

                // Register the restServer
                setServer(server);

                // Pass the system to the request handlers through static fields.
                SystemBaseRestApi.__static_system = system;
                // The handlers read the system from static fields, so these must be set before
                // requests arrive; until then handlers see null.
                SmartsCaBaseRestApi.setStaticCaSystem(system);

                systemLogger.info("Smarts-ca service has initialized");
            }
        } catch (Exception th) {
            // Any failure is rethrown unchecked so the container sees the listener fail; the
            // finally block still logs completion.
            throw new RuntimeException("Could not initialize SmartsCaRestService", th);
        } finally {
            systemLogger.info("Finished initializing Smarts-CA.");
        }
    }

    /**
     * Creates only the last path element; a missing parent directory makes this throw. A null path
     * fails in Paths.get.
     */
    private void createSmartsLogsFolder(String path) throws IOException {
        Path logPath =  Paths.get(path);
        if (!Files.exists(logPath)) {
            Files.createDirectory(logPath);
        }
    }

    @Override
    public void contextDestroyed(ServletContextEvent event) {
        // Cleanup is left entirely to the superclass.
        super.contextDestroyed(event);
    }
}
