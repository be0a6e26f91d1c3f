/*
 * GET endpoint under the path ping that confirms the service is reachable, answering with a small
 * JSON object.
 */
package com.ibm.smarts.question.generator.rest.handlers;

import com.ibm.smarts.core.util.JsonParserHelper;
import com.ibm.smarts.core.util.RequestContext;

import java.util.HashMap;
import java.util.Map;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Path("ping")
public class QuestionGeneratorPingApi extends QuestionGeneratorBaseRestApi {

    private static final Logger LOGGER = LoggerFactory.getLogger(QuestionGeneratorPingApi.class);

    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public Response syncGet() {
        return handleRest((RequestContext context) -> {
            Map<String, String> map = new HashMap<String, String>();
            map.put("pong", "OK");
            // Echoes the request context as a string under the context key, next to pong set to
            // OK.
            map.put("context", toString(context));
            String json = JsonParserHelper.toJson(map);
            LOGGER.info("Question Generator Ping reached...");
            // Returns the serialized map through the inherited GETjson helper.
            return GETjson(json);
        });
    }
}
