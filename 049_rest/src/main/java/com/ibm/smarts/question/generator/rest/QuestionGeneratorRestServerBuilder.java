/*
 * Server builder that lists the REST handler classes for the question generator and exposes the
 * SmartsSystem given at construction to them as a singleton context provider. The handler list is
 * offered both statically and through getStaticConfig, so both routes yield the same ping and
 * generate handlers.
 */
package com.ibm.smarts.question.generator.rest;

import com.ibm.smarts.core.rest.server.AbstractContextResolver;
import com.ibm.smarts.core.rest.server.AbstractRestServerBuilder;
import com.ibm.smarts.core.rest.server.IRestServerConfiguration;
import com.ibm.smarts.core.rest.server.config.RestServerStaticConfig;
import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.question.generator.rest.handlers.QuestionGeneratorGenerateApi;
import com.ibm.smarts.question.generator.rest.handlers.QuestionGeneratorPingApi;
import com.ibm.smarts.system.SmartsSystem;

import java.util.Properties;

public class QuestionGeneratorRestServerBuilder extends AbstractRestServerBuilder {
	/**
	 * May be null, as when built from the Properties-only server constructor.
	 */
	private final SmartsSystem<?> smartsSystem;
	
	public QuestionGeneratorRestServerBuilder (RequestContext requestContext, Properties config, SmartsSystem<?> smartsSystem) {
		super(requestContext, config);
        this.smartsSystem = smartsSystem;
	}

	public static RestServerStaticConfig staticConfig() {
	        Class<?>[] handlers = new Class<?>[] { 
	        	QuestionGeneratorPingApi.class,
	        	QuestionGeneratorGenerateApi.class
	        };
	        return new RestServerStaticConfig(handlers);
    }

    @Override
    public RestServerStaticConfig getStaticConfig() {
        return staticConfig();
    }
	    
    @Override
    public void addSingletonProviders(final IRestServerConfiguration rsConfig) {
        // Add the SmartsSystem context
        rsConfig.addSingletonProvider(new AbstractContextResolver<SmartsSystem<?>>(smartsSystem) {
            @Override
            public SmartsSystem<?> getContext(Class<?> type) { 
            	// Returns whatever getSingleton yields for the requested type, cast to
            	// SmartsSystem.
            	return (SmartsSystem<?>) getSingleton(type);
            }
        });
    }

}
