package com.ibm.smarts.system.rest;

import com.ibm.smarts.core.rest.server.AbstractRestService;

/**
 * An implementation of a REST service for the specified Smarts system
 */
public class SystemRestService extends AbstractRestService {

}
