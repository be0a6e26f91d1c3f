/*
 * Assembles and runs a REST server in three steps. Subclasses register server builders with
 * addBuilder. build then merges each builder's static config and singleton providers into one
 * RestServerConfiguration and asks the engine builder for an engine. run and stop start and stop
 * that engine. Without an engine builder, no REST properties are built and run and stop do
 * nothing.
 */
package com.ibm.smarts.core.rest.server;

import com.ibm.smarts.core.rest.server.config.RestServerProps;
import com.ibm.smarts.core.rest.server.config.RestServerStaticConfig;
import com.ibm.smarts.core.util.ConfigUtil;
import com.ibm.smarts.core.util.RequestContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractRestServer {

  private final static Logger LOGGER = LoggerFactory.getLogger(AbstractRestServer.class);

  protected final RequestContext requestContext;
  protected final Properties config;

  private final List<IRestServerBuilder> serverBuilders = new ArrayList<>();
  public final RestServerConfiguration serverConfig;
  private final IRestEngineBuilder engineBuilder;
  public AbstractRestEngine engine;

  public AbstractRestServer(IRestEngineBuilder engineBuilder) {
    this(buildRestServerConfig(), engineBuilder);
  }

  /**
   * With an engine builder, the given properties are passed with the REST defaults through
   * ConfigUtil.updateProps and logged; without one, the server configuration holds null
   * properties.
   */
  public AbstractRestServer(Properties config_, IRestEngineBuilder engineBuilder_ ) {
    config = config_;
    requestContext = new RequestContext(Locale.US, Locale.ENGLISH);
    engineBuilder = engineBuilder_;
    Properties restConfig;
    if (engineBuilder_ == null) {
      restConfig = null;
    } else {
      restConfig = buildRestServerConfig(config);
      LOGGER.info("REST server config: " + restConfig);
    }
    serverConfig = new RestServerConfiguration(restConfig);
  }

  protected void addBuilder(IRestServerBuilder bldr) {
    serverBuilders.add(bldr);
  }
  
  /**
   * Must follow every addBuilder call, because builders added later are never read. A builder
   * whose static config is null still adds its singleton providers.
   */
  public void build() {
    for (IRestServerBuilder bldr : serverBuilders) {
      RestServerStaticConfig sc = bldr.getStaticConfig();
      if (sc != null) {
        serverConfig.addStaticConfig(sc);
      }
      bldr.addSingletonProviders(serverConfig);
    }
    if (engineBuilder != null) {
      engine = engineBuilder.buildRestEngine(requestContext, serverConfig);
    }
  }

  /**
   * Does nothing until build has created an engine; stop behaves the same way.
   */
  public void run() {
    if (engine != null) {
      engine.start();
    }
  }
  
  public void stop() {
    if (engine != null) {
      engine.stop();
    }
  }

  private static Properties buildRestServerConfig() {
    return buildRestServerConfig(new Properties());
  }

  private static Properties buildRestServerConfig(Properties config) {
    return ConfigUtil.updateProps(RestServerProps.getDefaultConfig(), config);
  }

}
