/*
 * Mounts the modeling REST application under the /v1 base path and adds nothing to the base
 * service.
 */
package com.ibm.smarts.modeling.rest;

import com.ibm.smarts.core.rest.server.AbstractRestService;

import javax.ws.rs.ApplicationPath;

@ApplicationPath("/v1")
public class ModelingRestService extends AbstractRestService
{ }
