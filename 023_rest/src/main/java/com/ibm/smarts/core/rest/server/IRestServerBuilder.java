/*
 * Contributes one static config, which may be null, and its context resolvers to the server
 * configuration during build.
 */
package com.ibm.smarts.core.rest.server;

import com.ibm.smarts.core.rest.server.config.RestServerStaticConfig;

public interface IRestServerBuilder {
  
  public RestServerStaticConfig getStaticConfig();

  public void addSingletonProviders(IRestServerConfiguration serverConfig);

}
