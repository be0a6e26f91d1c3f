/*
 * Client for a visualization-recommender REST service and for fetching smarts modules, built on
 * the shared CaRestClient. Each blocking method wraps its asynchronous counterpart. recommendAsync
 * serializes the request to JSON, posts it to the recommend path and parses the reply.
 * getSmartsModuleAsync fills the module id into a URL template and issues a GET.
 */
package com.ibm.smarts.visualization.recommender.client;

import com.ibm.smarts.ca.core.rest.client.CaRestClient;
import com.ibm.smarts.core.rest.client.RestClient;
import com.ibm.smarts.core.util.Ensure;
import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.visualization.recommender.schema.VisRecommenderRequest;
import com.ibm.smarts.visualization.recommender.schema.VisRecommenderResponse;

import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CaVisRecommenderClient extends CaRestClient {
	
	private static final Logger LOGGER = LoggerFactory.getLogger(CaVisRecommenderClient.class);
	/**
	 * Format template in which the id replaces %s, so id "abc" gives "/bi/v1/smarts/module/abc".
	 */
	public static final String SMARTSMODULE = "/bi/v1/smarts/module/%s";


	private static class Paths {
		private static final String VISRECOMMENDER = "/bi/v1/smarts/visualization-recommender";
		private static final String RECOMMEND = VISRECOMMENDER + "/recommend";
		
		public static String recommendPath() {
			return RECOMMEND;
		}
	}

	public CaVisRecommenderClient(RequestContext requestContext, Properties config) {
		// Takes the call-context factory from a request attribute and the server URL from
		// configuration; an attribute of another type makes the cast throw.
		super( (RestClient.RestCallContextFactory) requestContext.getAttribute("com.ibm.smarts.rest.restCallContextFactory"), requestContext, config.getProperty("smarts.ca.core.caServer.url"));
	}

	public CaVisRecommenderClient(RestClient.RestCallContextFactory rccf, RequestContext requestContext, String uri) {
		super(rccf, requestContext, uri);
	}

	public CaVisRecommenderClient(RestClient.RestCallContextFactory rccf, RequestContext requestContext, String uri, Map<String, List<String>> headers) {
		super(rccf, requestContext, uri, headers);
	}
	
	public String getSmartsModule(final String id) {
		try {
			return get(getSmartsModuleAsync(id) );
		}catch(Exception ex) {
			LOGGER.error("Error retrieving smarts module", ex);
			return "";
		}
	}
	
	public VisRecommenderResponse recommend(final VisRecommenderRequest request) {
		try {
			return recommendAsync(request).get();
		}catch(InterruptedException ex) {
			// Restores the interrupt flag that get() cleared, so code further up still sees the
			// interruption before null is returned.
			Thread.currentThread().interrupt();
			return null;
		}catch(ExecutionException ex) {
			return null;
		}
	}
	
	public CompletableFuture<VisRecommenderResponse> recommendAsync(final VisRecommenderRequest request) {
		final String path = Paths.recommendPath();
		// Parsing runs in the continuation, so a malformed reply reaches recommend as an
		// ExecutionException and yields null.
		return recommendAsync(path, request.toJSON()).thenApply(VisRecommenderResponse::fromJSON);
	}
	
	private CompletableFuture<String> recommendAsync(final String path,  final String request) {
		return postAsync(path, request);

	}
	
	public CompletableFuture<String> getSmartsModuleAsync(final String id) {
		// A blank id is rejected before any request is sent.
		Ensure.nonBlank(id);
		return getAsync(String.format(SMARTSMODULE, id));
	}
	
	


}
