/*
 * Handles GET ping. If the provider built for the request context allows the assistant, it returns
 * JSON with pong set to OK and the request context rendered as text. Otherwise it answers
 * forbidden.
 */
package com.ibm.smarts.conversation.rs.rest.handlers;

import com.ibm.smarts.conversation.rs.provider.ConversationCaProvider;
import com.ibm.smarts.core.util.JsonParserHelper;

import java.util.HashMap;
import java.util.Map;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Path("ping")
public class ConversationPingApi extends ConversationBaseRestApi
{
    private static final Logger LOGGER = LoggerFactory.getLogger(ConversationPingApi.class);

    @GET
    @Produces("application/json")
    public Response syncGet()
    {
        return handleRest(context ->
        {
            ConversationCaProvider provider = new ConversationCaProvider(context, caConfig);
            if (provider.canUseAssistant())
            {
                Map<String, String> map = new HashMap<>();
                map.put("pong", "OK");
                // This toString takes the context as an argument, so it is the inherited helper
                // and not Object.toString.
                map.put("context", toString(context));
                String json = JsonParserHelper.toJson(map);
                // Logged at info level, so every successful ping shows in the log.
                LOGGER.info("Conversation Ping reached...");
                return GETjson(json);
            }
            else
                return forbidden();
        });
    }
}
