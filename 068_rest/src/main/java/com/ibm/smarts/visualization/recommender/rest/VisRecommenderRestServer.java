/*
 * REST server for the recommender: each constructor adds a builder that registers the recommender
 * handlers and provides the recommender instance.
 */
package com.ibm.smarts.visualization.recommender.rest;

import com.ibm.smarts.core.rest.server.AbstractRestServer;
import com.ibm.smarts.core.rest.server.IRestEngineBuilder;

import java.util.Properties;

public class VisRecommenderRestServer extends AbstractRestServer {

	private IVisRecommender visRecommender;

	/**
	 * Only the builder holds the recommender here, so getVisRecommender returns null for servers
	 * built this way.
	 */
	public VisRecommenderRestServer(Properties config) {
		super(config, (IRestEngineBuilder) null);
		addBuilder(new VisRecommenderRestServerBuilder(requestContext, config));
	}

	public VisRecommenderRestServer(IRestEngineBuilder engineBuilder, IVisRecommender visRecommender) {
		super(engineBuilder);
		this.visRecommender = visRecommender;
		addBuilder(new VisRecommenderRestServerBuilder(requestContext, config, visRecommender));
	}

	public IVisRecommender getVisRecommender() {
		return visRecommender;
	}

}
