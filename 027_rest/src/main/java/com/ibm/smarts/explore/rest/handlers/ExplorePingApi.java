/*
 * Liveness endpoint: a GET on "ping" runs through handleRest and answers JSON with "pong" set to
 * "OK" and the request context rendered as text.
 */
package com.ibm.smarts.explore.rest.handlers;

import com.ibm.smarts.core.util.JsonParserHelper;
import com.ibm.smarts.core.util.RequestContext;

import java.util.HashMap;
import java.util.Map;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Response;

@Path("ping")
public class ExplorePingApi extends ExploreBaseRestApi {

  @GET
  @Produces("application/json")
  public Response syncGet() {
    return handleRest(context -> {
      Map<String, String> map = new HashMap<>();
      map.put("pong", "OK");
      map.put("context", toString(context));
      String json = JsonParserHelper.toJson(map);
      LOGGER.info("Smarts Hub Ping reached...");
      return GETjson(json);
    });
  }
}
