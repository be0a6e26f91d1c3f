/*
 * Mounts the inherited REST application under the /v1 base path.
 */
package com.ibm.smarts.ca.rest;

import com.ibm.smarts.core.rest.server.AbstractRestService;

import javax.ws.rs.ApplicationPath;

@ApplicationPath("/v1")
public class SmartsCaRestService extends AbstractRestService {
}
