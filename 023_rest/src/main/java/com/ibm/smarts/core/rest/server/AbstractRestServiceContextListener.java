/*
 * Static holder for the REST server that AbstractRestService reads, plus a servlet listener that,
 * on context start, publishes a US/English system request context to AbstractRestService.
 */
package com.ibm.smarts.core.rest.server;

import com.ibm.smarts.core.util.RequestContext;

import java.util.Locale;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AbstractRestServiceContextListener implements ServletContextListener {

  protected static final RequestContext systemRequestContext =
      new RequestContext(Locale.US, Locale.ENGLISH);

  protected static final Logger systemLogger =
      LoggerFactory.getLogger(AbstractRestServiceContextListener.class);

  protected static AbstractRestServer server = null;
  
  public static void setServer(AbstractRestServer server_) {
    server = server_;
  }
  
  public static AbstractRestServer getServer() {
    return server;
  }

  @Override
  public void contextInitialized(ServletContextEvent event) {
    AbstractRestService.systemRequestContext = systemRequestContext;
  }

  /**
   * Nothing is released on shutdown, and the stored server stays set.
   */
  @Override
  public void contextDestroyed(ServletContextEvent event) {
  }

}
