/*
 * Builds the Explore REST server: each constructor gives the base server either properties or an
 * engine builder, then registers an ExploreRestServerBuilder that carries the request context, the
 * configuration and a Smarts system.
 */
package com.ibm.smarts.explore.rest;

import com.ibm.smarts.core.rest.server.AbstractRestServer;
import com.ibm.smarts.core.rest.server.IRestEngineBuilder;
import com.ibm.smarts.system.SmartsSystem;

import java.util.Properties;

public class ExploreRestServer extends AbstractRestServer {

    public ExploreRestServer(Properties config) {
        // No engine builder and no Smarts system are supplied here, so the registered resolver is
        // built around null.
        super(config, (IRestEngineBuilder) null);
        addBuilder(new ExploreRestServerBuilder(requestContext, config, null));
    }

    public ExploreRestServer(IRestEngineBuilder engineBuilder, SmartsSystem<?> smartsSystem) {
        super(engineBuilder);
        addBuilder(new ExploreRestServerBuilder(requestContext, config, smartsSystem));
    }
}
