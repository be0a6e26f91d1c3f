/*
 * Roots this service's JAX-RS resources at the /v1 path, with its behavior inherited from
 * AbstractRestService.
 */
package com.ibm.smarts.content.recommender.rest;

import com.ibm.smarts.core.rest.server.AbstractRestService;

import javax.ws.rs.ApplicationPath;

@ApplicationPath("/v1")
public class ContentRecommenderRestService extends
		AbstractRestService {

}
