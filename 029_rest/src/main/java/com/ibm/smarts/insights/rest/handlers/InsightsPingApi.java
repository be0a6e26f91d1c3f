/*
 * Answers GET ping with a JSON object. Its pong key is always OK, and its system and context keys
 * hold string forms of the inherited system and of the request context that handleRest supplies.
 */
package com.ibm.smarts.insights.rest.handlers;

import com.ibm.smarts.core.util.JsonParserHelper;

import java.util.HashMap;
import java.util.Map;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * Ping API class.
 *
 */
@Path("ping")
public class InsightsPingApi extends InsightsBaseRestApi {

  @GET
  @Produces(MediaType.APPLICATION_JSON)
  public Response syncGet() {
    // JsonParserHelper serializes the map first, so GETjson receives a ready JSON string rather
    // than the map.
    return handleRest((context) -> {
      Map<String, String> map = new HashMap<>();
      map.put("pong", "OK");
      map.put("system", toString(system));
      map.put("context", toString(context));
      String json = JsonParserHelper.toJson(map);
      return GETjson(json);
    });

  }

}
