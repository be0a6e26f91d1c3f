/*
 * Adds the modeling endpoints to the shared REST server base by registering a
 * ModelingRestServerBuilder that carries the request context, the configuration and, when given,
 * the ModelingSystem.
 */
package com.ibm.smarts.modeling.rest;

import com.ibm.smarts.core.rest.server.AbstractRestServer;
import com.ibm.smarts.core.rest.server.IRestEngineBuilder;
import com.ibm.smarts.modeling.system.ModelingSystem;

import java.util.Properties;

public class ModelingRestServer extends AbstractRestServer
{
    public ModelingRestServer(Properties config)
    {
        super(config, (IRestEngineBuilder) null);
        // This constructor passes a null ModelingSystem, so the builder has no system to hand to
        // its context resolver.
        addBuilder(new ModelingRestServerBuilder(requestContext, config, null));
    }

    public ModelingRestServer(IRestEngineBuilder engineBuilder, ModelingSystem modelingSystem)
    {
        super(engineBuilder);

        addBuilder(new ModelingRestServerBuilder(requestContext, config, modelingSystem));
    }
}
