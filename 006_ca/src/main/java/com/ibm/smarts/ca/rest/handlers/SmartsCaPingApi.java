/*
 * Answers GET on "ping" with a small JSON map that reports "pong": "OK" along with string forms of
 * the messaging, system and request context objects.
 */
package com.ibm.smarts.ca.rest.handlers;

import com.ibm.smarts.core.util.JsonParserHelper;

import java.util.HashMap;
import java.util.Map;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("ping")
public class SmartsCaPingApi extends SmartsCaBaseRestApi {


  @GET
  @Produces(MediaType.APPLICATION_JSON)
  public Response syncGet() {

    return handleRest((context) -> {
        // Each value goes through the toString helper and the map is serialized before GETjson
        // receives it.
        Map<String, String> map = new HashMap<String, String>();
        map.put("pong", "OK");
        map.put("mq", toString(messageQueueing));
        map.put("system", toString(system));
        map.put("context", toString(context));
        String json = JsonParserHelper.toJson(map);
        return GETjson(json);
    });

  }

}
