/*
 * Server builder that keeps the request context, configuration, store provider and
 * message-queueing system, returns a default static configuration, and registers the
 * message-queueing system as a singleton context provider so JAX-RS resources can have it
 * injected.
 */
package com.ibm.smarts.rest.server;

import com.ibm.smarts.core.mq.MessageQueueingSystem;
import com.ibm.smarts.core.rest.server.AbstractContextResolver;
import com.ibm.smarts.core.rest.server.AbstractRestServerBuilder;
import com.ibm.smarts.core.rest.server.IRestServerConfiguration;
import com.ibm.smarts.core.rest.server.config.RestServerStaticConfig;
import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.store.api.provider.IStoreProvider;

import java.util.Properties;

/**
 * Base JAX-RS configuration.
 */
public class BaseSmartsRestServerBuilder extends AbstractRestServerBuilder {

    public final IStoreProvider storeProvider;
    public final MessageQueueingSystem messageQueueing;

    public BaseSmartsRestServerBuilder(final RequestContext requestContext, Properties config, IStoreProvider storeProvider, MessageQueueingSystem messageQueueing) {
        super(requestContext, config);
        this.storeProvider = storeProvider;
        this.messageQueueing = messageQueueing;
    }

    /**
     * Each call builds a new default RestServerStaticConfig, so callers never share one instance.
     */
    @Override
    public RestServerStaticConfig getStaticConfig() {
        return new RestServerStaticConfig();
    }

    @Override
    public void addSingletonProviders(IRestServerConfiguration rsConfig) {
        //Inject the MQ
        rsConfig.addSingletonProvider(new AbstractContextResolver<MessageQueueingSystem>(messageQueueing) {
            // The anonymous resolver is built around messageQueueing and returns whatever
            // getSingleton yields for the requested type.
            @Override
            public MessageQueueingSystem getContext(Class<?> type) {
                return getSingleton(type);
            }
        });
    }
}
