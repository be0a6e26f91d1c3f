/*
 * Servlet context listener that at startup derives the CA install, config, temp and log folders
 * and the dispatcher's base URL from the BI configuration, stores them in the static caConfig and
 * hands them to SmartsCaCoreBaseRestApi. It also provides steps that subclasses can call:
 * resolveProperties layers Smarts defaults and an optional smarts.ca.properties over a config;
 * buildBiRestConfig and buildSystemRccf turn the dispatcher URL into a system
 * RestCallContextFactory registered in systemRequestContext; waitForDispatcherReady polls the
 * dispatcher and, once ready, setXsrfHeader stores the XSRF token and cookie into the system
 * config. caConfig and systemRccf are static and shared by all instances, and
 * nextRestCallNoTrustedId is a one-shot flag read by the trusted-identity supplier. setXsrfHeader
 * copies the config that buildSystemRccf stored, so it depends on that step having run.
 */
package com.ibm.smarts.ca.core.rest.server;

import com.ibm.bi.config.ConfigurationPropertyFactory;
import com.ibm.bi.config.util.ConfigurationUtils;
import com.ibm.bi.rest.RESTClientFactory;
import com.ibm.smarts.ca.core.impl.SmartsCaClientManager;
import com.ibm.smarts.ca.core.rest.client.BIRestCallContext;
import com.ibm.smarts.ca.core.rest.client.BIRestCallContextFactory;
import com.ibm.smarts.ca.core.rest.client.BIRestClientConfigInfo;
import com.ibm.smarts.ca.core.rest.client.CaRestClient;
import com.ibm.smarts.ca.core.rest.client.SmartsCaRestClientHelper;
import com.ibm.smarts.ca.core.rest.server.handlers.SmartsCaCoreBaseRestApi;
import com.ibm.smarts.core.config.SmartsCaProps;
import com.ibm.smarts.core.exceptions.InternalException;
import com.ibm.smarts.core.rest.client.RestClient;
import com.ibm.smarts.core.rest.server.AbstractRestServiceContextListener;
import com.ibm.smarts.core.util.ConfigUtil;
import com.ibm.smarts.core.util.ObjectCreator;
import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.core.util.ToString;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.servlet.ServletContextEvent;
import javax.servlet.annotation.WebListener;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.NewCookie;

@WebListener
public class AbstractCaRestServiceContextListener extends AbstractRestServiceContextListener {
    /**
     * Assigned by buildSystemRccf; being static, it is shared by every listener instance.
     */
    protected static RestClient.RestCallContextFactory systemRccf = null;
    /**
     * Filled in contextInitialized and read back through LocalCaHandlerRunner.getCaConfig.
     */
    protected static Properties caConfig = null;

    /**
     * When true, the next trusted-identity lookup returns null and resets the flag, so it affects
     * exactly one call context.
     */
    private boolean nextRestCallNoTrustedId = false;

    /**
     * Runs functions through SmartsCaCoreHandlers.handle, which registers a client manager and
     * base URI built from the static caConfig before calling the function.
     */
    private static class LocalCaHandlerRunner  implements SmartsCaCoreHandlers {
        public <T> T executeInCaNoIdentity(RequestContext rc, Function<RequestContext, T> func) {
            T ret = handle(rc, func);
            return ret;
        }

        @Override // Override from SmartsCaCoreHandlers
        public Properties getCaConfig() {
            return caConfig;
        }       
    }

    /**
     * A new runner is created for each call, and the function always runs against the inherited
     * systemRequestContext.
     */
    protected <T> T executeInCaNoIdentity(Function<RequestContext, T> func) {
        LocalCaHandlerRunner runner = new LocalCaHandlerRunner();
        T ret = runner.executeInCaNoIdentity(systemRequestContext, func);
        return ret;
    }

    @Override
    public void contextInitialized(ServletContextEvent event) {
        systemLogger.info("Initializing Smarts in CA...");
        super.contextInitialized(event);

        String caServerInstallDir = ConfigurationUtils.getInstallRoot();  // CA server install directory
        String internalDispatcherUrl = ConfigurationPropertyFactory.getInstance().getStringProperty("internalDispatcher", null).get();
        String caTempFolder = ConfigurationPropertyFactory.getInstance().getStringProperty("temp", null).get();
        // Logs and config live under the install root and temp under the BI temp folder; install
        // root /opt/ca gives logs in /opt/ca/logs/smarts and config in
        // /opt/ca/configuration/smarts.
        String caLogsFolder = caServerInstallDir + File.separator + "logs";

        String caConfigPath = caServerInstallDir + File.separator + "configuration" + File.separator + "smarts";    
        String caTempPath = caTempFolder + File.separator + "smarts";    
        String caLogsPath = caLogsFolder + File.separator + "smarts";

        caConfig = new Properties();
        caConfig.setProperty("smarts.ca.core.installDir", caServerInstallDir);
        caConfig.setProperty("smarts.ca.core.caServer.url", getBaseUrl(internalDispatcherUrl));  // internal dispatcher url, not including context.
        caConfig.setProperty("smarts.core.configFolder",caConfigPath);
        caConfig.setProperty("smarts.core.tempFolder",caTempPath);
        caConfig.setProperty("smarts.core.logsFolder", caLogsPath);
        // These three feature settings are fixed values here; resolveProperties can later override
        // them from the properties file.
        caConfig.setProperty("smarts.core.performance.logging", "false");
        caConfig.setProperty("smarts.core.column.embedding", "true");
        caConfig.setProperty("smarts.core.question.generator", "true");

        // The same Properties object is shared, not copied, so later changes to caConfig are
        // visible through SmartsCaCoreBaseRestApi.
        SmartsCaCoreBaseRestApi.setStaticCaConfig(caConfig);
    }

    /**
     * Expects smarts.core.configFolder to be set, as contextInitialized does. Properties loaded
     * from the file replace keys of the same name in the merged set; if the file is missing or
     * unreadable, only a log line is written and the merged config is returned.
     */
    public static Properties resolveProperties(Properties config) {
        String propertiesFileName = "smarts.ca.properties";
        String caConfigPath = config.getProperty("smarts.core.configFolder");
        Path propertiesPath = Paths.get(caConfigPath + File.separator + propertiesFileName);

        // Merge the given config with the Smarts defaults; smarts.ca.properties, if present, is loaded on top
        Properties mergedConfig = ConfigUtil.mergeProps(config, SmartsCaProps.getDefaultConfig());

        if(Files.exists(propertiesPath)) {
            try (InputStream input = new FileInputStream(propertiesPath.toFile())) {
                mergedConfig.load(input);
                systemLogger.info("Total number of properties after load: " +  mergedConfig.size() + ".");
            } catch (IOException e) {
                systemLogger.info("Could not load " + propertiesFileName + ". Using system defaults.");
            }   
        } else {
            systemLogger.info(propertiesFileName + " not found. Using system defaults.");
        }

        return mergedConfig;
    }

    private static String getBaseUrl(String fullUrl) {
        try {
            URL url = new URL(fullUrl);
            String ret = url.getProtocol() + "://" + url.getHost() + ":" + (url.getPort() != -1 ? url.getPort() : url.getDefaultPort());
            return ret;
        } catch (MalformedURLException e) {
            throw new InternalException(e, "Parsing URL " + ToString.valueString(fullUrl));
        }
    }

    protected String getTrustedServiceId() {
        return null;  // No trusted service identity by default.
    }

    /**
     * Splits the configured URL into scheme, host, port and path; the URL built by getBaseUrl has
     * no path, so context comes out empty, and a URL without a port gives -1. The config starts
     * with null headers.
     */
    protected BIRestClientConfigInfo buildBiRestConfig(Properties config) {
        String urlStr = config.getProperty("smarts.ca.core.caServer.url");
        URL url;
        try {
            url = new URL(urlStr);
        } catch (MalformedURLException e) {
            throw new InternalException(e, "Invalid BI host URL: " + urlStr);
        }

        String scheme = url.getProtocol();
        String host = url.getHost();
        int port = url.getPort();
        String context = url.getPath();  // Empty if the URL has no path
        BIRestClientConfigInfo ret = new BIRestClientConfigInfo(context, scheme, host, port, null);
        return ret;
    }

    protected void buildSystemRccf(BIRestClientConfigInfo restConfig) {
        // Consumes the one-shot flag: the first lookup after it is set returns null, and later
        // lookups fall back to getTrustedServiceId.
        Supplier<String> trustedIdSupplier = () -> {
            String ret;
            if (nextRestCallNoTrustedId) {
                nextRestCallNoTrustedId = false;
                ret = null;
            } else {
                ret = getTrustedServiceId();
            }
            return ret;
        };

        // Every call context re-reads the config from systemRequestContext rather than from the
        // requestContext argument, so headers that setXsrfHeader adds later apply to all later
        // calls; the captured restConfig is used only when none is stored.
        RestClient.RestCallContextFactory rccf = new BIRestCallContextFactory(restConfig) {
            @Override
            public <T> RestClient.RestCallContext<T> buildRestCallContext(RequestContext requestContext, Class<T> klass,
                    RestClient.MeasuredFuture<T> mf, String root, String path, RestClient.QueryParams params, MediaType mediaType,
                    Map<String, List<String>> headers, Map<String, NewCookie> setCookies) {
                
                BIRestClientConfigInfo c = SmartsCaRestClientHelper.getConfigFromRequestContext(systemRequestContext);
                if (c == null) {
                    c = restConfig;
                }

                RestClient.RestCallContext<T> ret = new BIRestCallContext<T>(requestContext, klass, RESTClientFactory.getInstance(), 
                        c, mf, root, path, params, mediaType, headers, setCookies, trustedIdSupplier.get());
                return ret;
            }
        };

        systemRccf = rccf;

        // systemRccf builds each RestCallContext from the BIRestClientConfigInfo currently stored in the system request context
        systemRequestContext.setAttribute("com.ibm.smarts.rest.restCallContextFactory", systemRccf);
        // Because the factory looks up the config when each call is made, storing it after
        // registering the factory is enough.
        SmartsCaRestClientHelper.setConfigIntoRequestContext(restConfig, systemRequestContext); 
    }

    /**
     * Each pass checks readiness once and then sleeps 30 seconds, so even a successful check is
     * followed by one more sleep before the loop ends. Any Throwable, including an interrupted
     * sleep or a missing client manager, stops the loop and is rethrown wrapped in
     * InternalException. AtomicBoolean gives the lambda a flag it can change.
     */
    protected void waitForDispatcherReady(String caHostUrl) {
        systemLogger.info("Waiting for dispatcher ready...");

        AtomicBoolean stopLoop = new AtomicBoolean(false);

        while (!stopLoop.get()) {
            try {
                // executeInCaNoIdentity() registers the CA client manager and base URI in the system request context
                // before running the function.
                executeInCaNoIdentity(context -> {
                    ObjectCreator<SmartsCaClientManager> creator = (ObjectCreator<SmartsCaClientManager>) context.getRequestAttribute("com.ibm.smarts.rest.clientManager");
                    if (creator == null) {
                        throw new InternalException("Rest client manager not found in request context at 'com.ibm.smarts.rest.clientManager': requestContext=" + context);
                    }
                    // The client manager is closed at the end of every pass, so each poll creates
                    // a new one.
                    try (SmartsCaClientManager clientManager = creator.create(context)) {
                        CaRestClient client = clientManager.getCaClient(caHostUrl);
                        boolean dispatcherReady = client.isDispatcherReady();
                        if (dispatcherReady) {
                            systemLogger.info("Dispatcher is ready.");
                            // The XSRF headers are fetched inside the same pass that first sees
                            // the dispatcher ready, before the loop exits.
                            setXsrfHeader(caHostUrl);
                        }

                        stopLoop.set(dispatcherReady);
                    } catch (IOException e) { // A failure to close the client manager is only logged.
                        systemLogger.error("Failed to close CA REST client manager", e);
                    }

                    return null;
                });

                // Sleep for 30 seconds
                Thread.sleep(30000);
            } catch (Throwable th) {
                stopLoop.set(true);
                throw new InternalException(th, "Failed to wait for dispatcher");
            }
        }        
    }

    /**
     * Pings CA and copies the X-XSRF-TOKEN and Cookie response headers into a new config stored in
     * the system request context, where systemRccf picks them up for later calls.
     */
    private void setXsrfHeader(String caHostUrl) {
        systemLogger.info("Getting XSRF headers from CA...");

        executeInCaNoIdentity(context -> {
            ObjectCreator<SmartsCaClientManager> creator = (ObjectCreator<SmartsCaClientManager>) context.getRequestAttribute("com.ibm.smarts.rest.clientManager");
            if (creator == null) {
                throw new InternalException("Rest client manager not found in request context at 'com.ibm.smarts.rest.clientManager': requestContext=" + context);
            }
            
            try (SmartsCaClientManager clientManager = creator.create(context)) {
                CaRestClient client = clientManager.getCaClient(caHostUrl);
                // The ping is made without a trusted identity
                nextRestCallNoTrustedId = true;
                Map<String, List<String>> headers = client.pingCa();

                if (headers != null) {
                    // Names are matched exactly, and only the first value of each header is kept.
                    List<String> xsrfHeaders = headers.get("X-XSRF-TOKEN");
                    if (xsrfHeaders != null && xsrfHeaders.size() > 0) {
                        String xsrfHeader = xsrfHeaders.get(0);

                        BIRestClientConfigInfo configOrig = SmartsCaRestClientHelper.getConfigFromRequestContext(context);
                        BIRestClientConfigInfo configNew = new BIRestClientConfigInfo(configOrig);
                        configNew.headers.put("X-XSRF-TOKEN", Arrays.asList(xsrfHeader));
                        SmartsCaRestClientHelper.setConfigIntoRequestContext(configNew, context);    
                    }

                    List<String> cookieHeaders = headers.get("Cookie");
                    if (cookieHeaders != null && cookieHeaders.size() > 0) {
                        String cookieHeader = cookieHeaders.get(0);

                        // The config is read again here, after the token may have been stored, so
                        // that storing the cookie keeps the token.
                        BIRestClientConfigInfo configOrig = SmartsCaRestClientHelper.getConfigFromRequestContext(context);
                        BIRestClientConfigInfo configNew = new BIRestClientConfigInfo(configOrig);
                        configNew.headers.put("Cookie", Arrays.asList(cookieHeader));
                        SmartsCaRestClientHelper.setConfigIntoRequestContext(configNew, context);    
                    }
                }

                return headers;
            } catch (IOException e) {
                // Unlike the polling loop, which only logs, a failure to close the client manager
                // here is thrown.
                throw new InternalException(e, "Failed to close CA REST client manager");
            }                    
        });
    }

    @Override
    public void contextDestroyed(ServletContextEvent event) {
        super.contextDestroyed(event);
    }
 }
