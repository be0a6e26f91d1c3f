/*
 * Collects REST properties, static configs and singleton context resolvers. AbstractRestServer
 * fills it during build, and AbstractRestService reads it back for the JAX-RS application.
 */
package com.ibm.smarts.core.rest.server;

import com.ibm.smarts.core.rest.server.config.RestServerStaticConfig;

import java.util.List;
import java.util.Properties;

import javax.ws.rs.ext.ContextResolver;

public interface IRestServerConfiguration {
  
  public Properties getConfig();

  public void addStaticConfig(RestServerStaticConfig sc);

  public RestServerStaticConfig getStaticConfig();

  public List<ContextResolver<?>> getSingletonProviders();

  public <T> void addSingletonProvider(ContextResolver<?> sp);
  
}
