/*
 * Mutable store behind IRestServerConfiguration. It holds REST properties fixed at construction,
 * plus static configs and context resolvers that are appended in order during server build.
 */
package com.ibm.smarts.core.rest.server;

import com.ibm.smarts.core.rest.server.config.RestServerStaticConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.ws.rs.ext.ContextResolver;

public class RestServerConfiguration implements IRestServerConfiguration {

  private final Properties config;

  private final List<RestServerStaticConfig> staticConfigs = new ArrayList<>();
  private final List<ContextResolver<?>> singletonProviders = new ArrayList<>();

  public RestServerConfiguration(Properties config) {
    super();
    this.config = config;
  }

  @Override
  public Properties getConfig() {
    return config;
  }

  @Override
  public void addStaticConfig(RestServerStaticConfig config) {
    staticConfigs.add(config);
  }

  @Override
  public RestServerStaticConfig getStaticConfig() {
    // Recomputed on each call by folding every added static config, in insertion order, into a
    // fresh empty one with RestServerStaticConfig.combine.
    RestServerStaticConfig ret =  new RestServerStaticConfig();
    for (RestServerStaticConfig sc : staticConfigs) {
      ret = RestServerStaticConfig.combine(ret, sc);
    }
    return ret;
  }

  @Override
  public <T> void addSingletonProvider(ContextResolver<?> sp) {
    singletonProviders.add(sp);
  }

  @Override
  public List<ContextResolver<?>> getSingletonProviders() {
    // Returns the live list, so changes made by callers affect this configuration.
    return singletonProviders;
  }
}
