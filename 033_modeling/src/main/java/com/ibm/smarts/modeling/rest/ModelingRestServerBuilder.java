/*
 * Gives the modeling REST server its handler classes and a context resolver for ModelingSystem.
 * The static handler list names the ping and proposals endpoints, and getStaticConfig returns that
 * same list for every instance. addSingletonProviders registers a resolver built around the
 * ModelingSystem given to the constructor.
 */
package com.ibm.smarts.modeling.rest;

import com.ibm.smarts.core.rest.server.AbstractContextResolver;
import com.ibm.smarts.core.rest.server.AbstractRestServerBuilder;
import com.ibm.smarts.core.rest.server.IRestServerConfiguration;
import com.ibm.smarts.core.rest.server.config.RestServerStaticConfig;
import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.modeling.rest.handlers.ModelingPingApi;
import com.ibm.smarts.modeling.rest.handlers.ModelingProposalsApi;
import com.ibm.smarts.modeling.system.ModelingSystem;

import java.util.Properties;

public class ModelingRestServerBuilder extends AbstractRestServerBuilder
{
    /**
     * Null when the server was built from properties alone; it is passed unchanged to the
     * resolver.
     */
    private final ModelingSystem modelingSystem;
    
    public ModelingRestServerBuilder(RequestContext requestContext, Properties config, ModelingSystem modelingSystem)
    {
        super(requestContext, config);
        
        this.modelingSystem = modelingSystem;
    }
    
    public static RestServerStaticConfig staticConfig()
    {
        // Only the classes in this array are part of the static config, so a new endpoint class
        // must be added here.
        Class<?>[] handlers = new Class<?>[] {
            ModelingPingApi.class,
            ModelingProposalsApi.class
            };
        
        return new RestServerStaticConfig(handlers);
    }

    public RestServerStaticConfig getStaticConfig()
    {
        return staticConfig();
    }

    public void addSingletonProviders(IRestServerConfiguration rsConfig)
    {
        rsConfig.addSingletonProvider(new AbstractContextResolver<ModelingSystem>(modelingSystem) {
            @Override
            public ModelingSystem getContext(Class<?> type)
            {
                // The resolver forwards the requested type to getSingleton; how other types are
                // handled is left to the base resolver.
                return getSingleton(type);
            }});
    }

}
