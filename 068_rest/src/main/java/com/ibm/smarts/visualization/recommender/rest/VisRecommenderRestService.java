/*
 * Maps the REST application to the /v1 path; all of its behaviour is inherited.
 */
package com.ibm.smarts.visualization.recommender.rest;

import com.ibm.smarts.core.rest.server.AbstractRestService;

import javax.ws.rs.ApplicationPath;

@ApplicationPath("/v1")
public class VisRecommenderRestService extends AbstractRestService {
	// empty on purpose
}
