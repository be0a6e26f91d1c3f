/*
 * Describes what the Explore REST server exposes: a fixed static configuration of four handler
 * classes, and one singleton context resolver built around the Smarts system passed in at
 * construction. getStaticConfig delegates to the static staticConfig, so instance and class-level
 * callers get the same handler list.
 */
package com.ibm.smarts.explore.rest;

import com.ibm.smarts.core.rest.server.AbstractContextResolver;
import com.ibm.smarts.core.rest.server.AbstractRestServerBuilder;
import com.ibm.smarts.core.rest.server.IRestServerConfiguration;
import com.ibm.smarts.core.rest.server.config.RestServerStaticConfig;
import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.explore.rest.handlers.ExploreAnnotationApi;
import com.ibm.smarts.explore.rest.handlers.ExplorePingApi;
import com.ibm.smarts.explore.rest.handlers.ExploreRelatedVisualizationsApi;
import com.ibm.smarts.explore.rest.handlers.ExploreRelationshipApi;
import com.ibm.smarts.system.SmartsSystem;

import java.util.Properties;

public class ExploreRestServerBuilder extends AbstractRestServerBuilder {

    /**
     * Null when the server was created from properties alone; it is read only when the resolver is
     * registered.
     */
    private final SmartsSystem<?> smartsSystem;

    public ExploreRestServerBuilder(RequestContext requestContext, Properties config, SmartsSystem<?> smartsSystem) {
        super(requestContext, config);
        this.smartsSystem = smartsSystem;
    }

    public static RestServerStaticConfig staticConfig() {
        Class<?>[] handlers = new Class<?>[] { ExplorePingApi.class, ExploreRelationshipApi.class,
                ExploreRelatedVisualizationsApi.class, ExploreAnnotationApi.class };
        return new RestServerStaticConfig(handlers);
    }

    public RestServerStaticConfig getStaticConfig() {
        return staticConfig();
    }

    /**
     * Registers a single resolver whose context value is built from the smartsSystem field, so a
     * SmartsSystem context can be resolved through it.
     */
    public void addSingletonProviders(IRestServerConfiguration rsConfig) {
        // add context resolver
        rsConfig.addSingletonProvider(new AbstractContextResolver<SmartsSystem<?>>(smartsSystem) {
            public SmartsSystem<?> getContext(Class<?> type) {
                return getSingleton(type);
            }
        });
    }

}
