/*
 * Base for server builders; it keeps the request context and properties that subclasses use to
 * supply static config and providers.
 */
package com.ibm.smarts.core.rest.server;

import com.ibm.smarts.core.util.RequestContext;

import java.util.Properties;

public abstract class AbstractRestServerBuilder implements IRestServerBuilder {

  protected final RequestContext requestContext;
  protected final Properties config;

  public AbstractRestServerBuilder(RequestContext requestContext, Properties config) {
    this.requestContext = requestContext;
    this.config = config;
  }
}
