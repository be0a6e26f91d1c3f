/*
 * JAX-RS Application that exposes the classes and singletons of the server registered through
 * AbstractRestServiceContextListener. The server is fetched once, when the runtime constructs the
 * application, so setServer and the server's build must run before that. If no server is set,
 * getClasses and getSingletons throw InternalException. Classes are a fixed set of Jackson JSON
 * providers and mappers plus those in the merged static config; singletons are the context
 * resolvers the builders registered.
 */
package com.ibm.smarts.core.rest.server;

import com.fasterxml.jackson.jaxrs.base.JsonMappingExceptionMapper;
import com.fasterxml.jackson.jaxrs.base.JsonParseExceptionMapper;
import com.fasterxml.jackson.jaxrs.json.JacksonJsonProvider;
import com.ibm.smarts.core.exceptions.InternalException;
import com.ibm.smarts.core.rest.server.config.RestServerStaticConfig;
import com.ibm.smarts.core.util.RequestContext;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.ws.rs.core.Application;
import javax.ws.rs.ext.ContextResolver;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractRestService extends Application {

  public static RequestContext systemRequestContext;

  private static final Logger LOGGER = LoggerFactory.getLogger(AbstractRestService.class);
  
  protected AbstractRestServer server;

  // List of classes that will be included
  private static final List<Class<?>> baseClasses =
      Arrays.asList(
          JsonMappingExceptionMapper.class,
          JsonParseExceptionMapper.class,
          JacksonJsonProvider.class
      );
  
  public AbstractRestService() {
    LOGGER.info("Creating REST service");
    // Reads the static holder now, so a later setServer call does not reach this instance.
    server = AbstractRestServiceContextListener.getServer();
  }

  protected void checkServer() {
    if (server == null) {
      throw new InternalException("Server is not set");
    }
  }

  /** Resources to be added to the rest service */
  @Override
  public Set<Class<?>> getClasses() {
    checkServer();
    LOGGER.info("Getting handler classes...");
    Set<Class<?>> ret = new HashSet<Class<?>>();
    ret.addAll(baseClasses);
    // Recomputed by combining every static config added during build; each handlerPackages entry
    // is registered as a resource class.
    RestServerStaticConfig c = server.serverConfig.getStaticConfig();
    for (Class<?> klass : c.handlerPackages) {
      LOGGER.info("  handler class: " + klass.getName());
      ret.add(klass);
    }
    return ret;
  }

  /** Singleton objects to be included */
  @Override
  public Set<Object> getSingletons() {
    checkServer();
    LOGGER.info("Getting singletons...");
    Set<Object> ret = new HashSet<Object>();
    List<ContextResolver<?>> sps = server.serverConfig.getSingletonProviders();
    for (ContextResolver<?> cr : sps) {
      LOGGER.info("  singleton: " + cr);
      ret.add(cr);
    }
    return ret;
  }
}
