/*
 * Supplies the REST server with its handler classes and exposes one recommender instance to them
 * as a singleton context provider. The properties-only constructor creates the recommender through
 * VisRecommender.createVisRecommender and initializes it at once. The other constructor takes an
 * instance as given, so initializing it is up to the caller. staticConfig lists the handlers, and
 * addSingletonProviders registers a resolver that hands out the recommender.
 */
package com.ibm.smarts.visualization.recommender.rest;

import com.ibm.smarts.core.rest.server.AbstractContextResolver;
import com.ibm.smarts.core.rest.server.AbstractRestServerBuilder;
import com.ibm.smarts.core.rest.server.IRestServerConfiguration;
import com.ibm.smarts.core.rest.server.config.RestServerStaticConfig;
import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.visualization.recommender.rest.handlers.VisRecommenderChartInfoApi;
import com.ibm.smarts.visualization.recommender.rest.handlers.VisRecommenderPingApi;
import com.ibm.smarts.visualization.recommender.rest.handlers.VisRecommenderRecommendApi;
import com.ibm.smarts.visualization.recommender.rest.handlers.VisRecommenderSupportedChartsApi;

import java.util.Properties;

public class VisRecommenderRestServerBuilder extends AbstractRestServerBuilder {

	public final IVisRecommender visRecommender;

	public VisRecommenderRestServerBuilder(RequestContext requestContext, Properties config) {
		super(requestContext, config);
		this.visRecommender = VisRecommender.createVisRecommender(config, null);
		visRecommender.componentInitialize(requestContext);
	}

	public VisRecommenderRestServerBuilder(RequestContext requestContext, Properties config, IVisRecommender visRecommender) {
		super(requestContext, config);
		this.visRecommender = visRecommender;
	}

	@SuppressWarnings("unchecked")
	public static RestServerStaticConfig staticConfig() {
		// These four handler classes are the server's endpoints, and adding an endpoint means
		// adding its class here.
		Class<?>[] handlers = { VisRecommenderPingApi.class, VisRecommenderRecommendApi.class, VisRecommenderChartInfoApi.class, VisRecommenderSupportedChartsApi.class };
		return new RestServerStaticConfig((Class[]) handlers);
	}

	@Override
	public RestServerStaticConfig getStaticConfig() {
		return staticConfig();
	}

	@Override
	public void addSingletonProviders(IRestServerConfiguration rsConfig) {
		// The resolver wraps the shared visRecommender, and getContext defers to the base
		// resolver's getSingleton for each requested type.
		rsConfig.addSingletonProvider(new AbstractContextResolver<IVisRecommender>(visRecommender) {
			@Override
			public IVisRecommender getContext(Class<?> type) {
				return getSingleton(type);
			}

		});
	}

}
