/*
 * Sets up a REST server for the content recommender API by registering a
 * ContentRecommenderRestServerBuilder. The server is built either from configuration alone or from
 * a given engine builder and recommender.
 */
package com.ibm.smarts.content.recommender.rest;

import com.ibm.smarts.core.rest.server.AbstractRestServer;
import com.ibm.smarts.core.rest.server.IRestEngineBuilder;

import java.util.Properties;

public class ContentRecommenderRestServer extends AbstractRestServer {

    private IContentRecommenderRest recommender;

    /**
     * No recommender is set on this path, so getContentRecommender returns null.
     */
    public ContentRecommenderRestServer(final Properties config) {
        super(config, (IRestEngineBuilder) null);
        addBuilder(new ContentRecommenderRestServerBuilder(requestContext, config));
    }

    /**
     * The recommender is both kept for getContentRecommender and handed to the builder.
     */
    public ContentRecommenderRestServer(final IRestEngineBuilder engineBuilder, final IContentRecommenderRest recommender) {
        super(engineBuilder);
        this.recommender = recommender;
        addBuilder(new ContentRecommenderRestServerBuilder(requestContext, config, recommender));
    }

    // ********************************************************
    // Public accessor to any alternate implementations of api
    // for use by other components.
    // ********************************************************
    public IContentRecommenderRest getContentRecommender() {
        return recommender;
    }
}
