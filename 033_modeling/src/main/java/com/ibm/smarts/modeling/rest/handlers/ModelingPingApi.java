/*
 * Answers GET /v1/ping with a JSON object that holds a fixed pong marker and a string form of the
 * request context, so callers can check that the modeling service is reachable.
 */
package com.ibm.smarts.modeling.rest.handlers;

import com.ibm.smarts.core.util.JsonParserHelper;

import java.util.HashMap;
import java.util.Map;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("ping")
public class ModelingPingApi extends ModelingBaseRestApi 
{

    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public Response syncGet()
    {
        // The lambda gets the request context from handleRest and builds the reply from it.
        return handleRest((context) -> {
                Map<String,String> map = new HashMap<String,String>();
                map.put("pong", "MODELING SERVICE");
                map.put("context", toString(context));
                                                        
                String json = JsonParserHelper.toJson(map);
                return GETjson(json);
            });
    }

}
