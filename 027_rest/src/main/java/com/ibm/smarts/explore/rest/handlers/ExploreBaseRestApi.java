/*
 * Base for the explore REST resources. Each instance takes its SmartsCaSystem from a static field
 * when the container runs setUpContext after construction. setStaticCaSystem must therefore be
 * called before any resource is created, or system stays null for that instance.
 */
package com.ibm.smarts.explore.rest.handlers;

import com.ibm.json.java.JSONObject;
import com.ibm.smarts.ca.api.SmartsCaSystem;
import com.ibm.smarts.ca.core.rest.server.SmartsCaCoreRestHandlers;
import com.ibm.smarts.ca.core.rest.server.handlers.SmartsCaCoreBaseRestApi;
import com.ibm.smarts.core.util.RequestContext;

import java.io.IOException;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExploreBaseRestApi extends SmartsCaCoreBaseRestApi implements SmartsCaCoreRestHandlers {

  protected static final Logger LOGGER = LoggerFactory.getLogger(ExploreBaseRestApi.class);

  protected SmartsCaSystem system;
  private static SmartsCaSystem staticSystem;

  public static void setStaticCaSystem(SmartsCaSystem system) {
    staticSystem = system;
  }

  @PostConstruct
  @Override
  public void setUpContext() {
    super.setUpContext();
    // Copies the static system after the parent setup has finished; later calls to
    // setStaticCaSystem do not reach instances already set up.
    system = staticSystem;
  }

  @Override
  protected RequestContext extractRequestContext() {
    RequestContext rc = super.extractRequestContext();

    return rc;
  }

  /**
   * Pretty-serialises the JSON at debug level, and a serialisation failure is logged instead of
   * thrown. The message string is built even when debug logging is off.
   */
  protected void logJSON(String msg, JSONObject json, RequestContext context) {
    try {
      LOGGER.debug(msg + "\n---------------\n" + json.serialize(true));
    } catch (IOException e) {
      LOGGER.debug("Unable to convert results to json", e);
    }
  }
}
