package com.ibm.smarts.ca.rest;

import com.ibm.smarts.ca.api.SmartsCaSystem;
import com.ibm.smarts.ca.rest.handlers.SmartsCaModuleApi;
import com.ibm.smarts.ca.rest.handlers.SmartsCaModuleBuilderRestApi;
import com.ibm.smarts.ca.rest.handlers.SmartsCaPingApi;
import com.ibm.smarts.common.provider.IDataProvider;
import com.ibm.smarts.core.mq.MessageQueueingSystem;
import com.ibm.smarts.core.rest.server.AbstractContextResolver;
import com.ibm.smarts.core.rest.server.AbstractRestServerBuilder;
import com.ibm.smarts.core.rest.server.IRestServerConfiguration;
import com.ibm.smarts.core.rest.server.config.RestServerStaticConfig;
import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.store.api.provider.IStoreProvider;
import com.ibm.smarts.system.SimpleSmartsAdaptor;
import com.ibm.smarts.system.SmartsSystem;

import java.util.Properties;

/**
 * Build the Smarts-CA RestEngine and RestServer.
 * <ul>
 * <li>Add application contexts (singleton or per request)
 * <li>Define the Smarts-CA JAX-RS resources.
 * </ul>
 */
public class SmartsCaRestServerBuilder extends AbstractRestServerBuilder {

    // The smarts Smarts-CA system
    private final SmartsSystem<?> smartsSystem;

    /**
     * Create the Smarts system.
     *
     * @param requestContext RequestContext, cannot be null.
     * @param config Properties, cannot be null.
     * @param storeProvider IStoreProvider, cannot be null
     * @param messageQueueing MessageQueueingSystem, cannot be null.
     * @param dataProvider IDataProvider, may be null.
     */
    public SmartsCaRestServerBuilder(final RequestContext requestContext, final Properties config, final IStoreProvider storeProvider,
        final MessageQueueingSystem messageQueueing, final IDataProvider dataProvider) {
        // The superclass must be set up before the system is built, so config is already
        // registered with the base builder.
        super(requestContext, config);

        final SimpleSmartsAdaptor adaptor = new SimpleSmartsAdaptor();
        // Builds a fresh system with a simple adaptor; the executor service is derived from the
        // same config, so both share one set of properties.
        this.smartsSystem = new SmartsSystem<>(adaptor, config, dataProvider, storeProvider,
            messageQueueing, SmartsCaSystem.getExecutorService(config));
    }

    /**
     * Use an existing Smarts-CA system.
     *
     * @param requestContext RequestContext, cannot be null.
     * @param config Properties, cannot be null.
     * @param smartsSystem SmartsSystem, cannot be null.
     */
    public SmartsCaRestServerBuilder(final RequestContext requestContext, final Properties config, final SmartsSystem<?> smartsSystem) {
        // Reuses the given system as is; nothing here builds or starts it.
        super(requestContext, config);
        this.smartsSystem = smartsSystem;
    }

    /**
     * Lists the JAX-RS resource classes the server exposes. Adding a handler means adding its
     * class here, or it is never registered.
     */
    public static RestServerStaticConfig staticConfig() {
        Class<?> handlers[] = new Class<?>[] {
            SmartsCaPingApi.class,
            SmartsCaModuleApi.class,
            SmartsCaModuleBuilderRestApi.class
        };

        final RestServerStaticConfig ret = new RestServerStaticConfig(handlers);
        return ret;
    }

    @Override
    public RestServerStaticConfig getStaticConfig() {
        // Delegates to the static form so callers without a builder instance get the same handler
        // list.
        return SmartsCaRestServerBuilder.staticConfig();
    }

    /**
     * Add the Smarts system to the REST service context.
     */
    @Override
    public void addSingletonProviders(IRestServerConfiguration rsConfig) {
        // Add the Smarts system
        rsConfig.addSingletonProvider(new AbstractContextResolver<SmartsSystem<?>>(smartsSystem) {
            // One resolver instance wraps the single system, so every request that asks for the
            // context gets the same object.
            @Override
            public SmartsSystem<?> getContext(final Class<?> type) {
                return getSingleton(type);
            }
        });
    }
}
