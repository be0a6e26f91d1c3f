/*
 * Creates the engine that AbstractRestServer.build starts, using the finished server
 * configuration.
 */
package com.ibm.smarts.core.rest.server;

import com.ibm.smarts.core.util.RequestContext;

public interface IRestEngineBuilder {
  
  AbstractRestEngine buildRestEngine(RequestContext requestContext, RestServerConfiguration serverConfig);
}
