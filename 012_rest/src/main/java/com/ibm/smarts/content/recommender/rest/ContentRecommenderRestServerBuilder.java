/*
 * Builds the REST server setup for the content recommender. It holds one IContentRecommenderRest,
 * lists the four handler classes to serve, and registers a context resolver so those handlers can
 * obtain that recommender. The recommender is either created and initialized from configuration or
 * passed in ready-made.
 */
package com.ibm.smarts.content.recommender.rest;

import com.ibm.smarts.content.recommender.rest.handlers.ContentRecommenderCompareCardApi;
import com.ibm.smarts.content.recommender.rest.handlers.ContentRecommenderExplainApi;
import com.ibm.smarts.content.recommender.rest.handlers.ContentRecommenderPingApi;
import com.ibm.smarts.content.recommender.rest.handlers.ContentRecommenderPrescribeApi;
import com.ibm.smarts.core.rest.server.AbstractContextResolver;
import com.ibm.smarts.core.rest.server.AbstractRestServerBuilder;
import com.ibm.smarts.core.rest.server.IRestServerConfiguration;
import com.ibm.smarts.core.rest.server.config.RestServerStaticConfig;
import com.ibm.smarts.core.util.RequestContext;

import java.util.Properties;

public class ContentRecommenderRestServerBuilder extends AbstractRestServerBuilder {
	public final IContentRecommenderRest recommender;
	
	public ContentRecommenderRestServerBuilder(RequestContext requestContext, Properties config) {
		super(requestContext,config);
		// The factory result is cast to ContentRecommenderRest in order to call
		// componentInitialize, so the factory must return that class or a ClassCastException
		// follows.
		this.recommender = ContentRecommenderRest.createContentRecommender(config);
		((ContentRecommenderRest) recommender).componentInitialize(requestContext);
		
	}

	public ContentRecommenderRestServerBuilder(RequestContext requestContext, Properties config, IContentRecommenderRest recommender) {
		super(requestContext,config);
		// This constructor does not call componentInitialize, so the caller must initialize the
		// recommender it supplies.
		this.recommender = recommender;
	}

	public static RestServerStaticConfig staticConfig() {
		Class<?>[] handlers = {
				ContentRecommenderPingApi.class,
				ContentRecommenderCompareCardApi.class,
				ContentRecommenderExplainApi.class,
				ContentRecommenderPrescribeApi.class
		};
		return new RestServerStaticConfig(handlers);
	}

	@Override
	public RestServerStaticConfig getStaticConfig() {
		return staticConfig();
	}

	@Override
	public void addSingletonProviders(IRestServerConfiguration rsConfig) {
		// Wraps this builder's recommender, and getContext passes each request for a type to the
		// inherited getSingleton.
		AbstractContextResolver<IContentRecommenderRest> mle = new AbstractContextResolver<IContentRecommenderRest>(this.recommender){
			@Override
			public IContentRecommenderRest getContext(Class<?> type) {
				return getSingleton(type);
			}
		};
		rsConfig.addSingletonProvider(mle);
	}
}
