package com.ibm.smarts.store.api.provider;

import com.ibm.smarts.core.util.RequestContext;

import java.util.Properties;

/**
 * A store provider with a lifecycle: initialize is called once after instantiation and before use,
 * dispose on shutdown.
 */
public interface IConfigurableStoreProvider extends IStoreProvider {

    /**
     * Called to initialize the store provider, after the provider has been instantiated.
     * 
     * @param context - Request context.
     * @param envProps - Provider environment specific properties.
     */
    void initialize(RequestContext context, Properties envProps);
    
    /**
     * Called when the store provider is being disposed (i.e the application is shutting down).
     */
    void dispose();

    
}
