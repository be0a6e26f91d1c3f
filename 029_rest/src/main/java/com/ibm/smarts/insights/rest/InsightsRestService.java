package com.ibm.smarts.insights.rest;

import com.ibm.smarts.core.rest.server.AbstractRestService;

import javax.ws.rs.ApplicationPath;

/**
 * Root container for {@link InsightsRestServerBuilder} instances.
 *
 */
@ApplicationPath("/v1")
public class InsightsRestService extends AbstractRestService {

}
