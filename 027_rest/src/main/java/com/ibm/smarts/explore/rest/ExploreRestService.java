package com.ibm.smarts.explore.rest;

import com.ibm.smarts.core.rest.server.AbstractRestService;

import javax.ws.rs.ApplicationPath;

/**
 * Root container for {@link ExploreRestServerBuilder} handlers, served under /v1 (e.g. v1/relationship).
 */
@ApplicationPath("/v1")
public class ExploreRestService extends AbstractRestService {

}
