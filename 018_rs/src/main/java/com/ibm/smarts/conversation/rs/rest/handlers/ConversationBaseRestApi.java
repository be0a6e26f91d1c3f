/*
 * Shared base for the conversation handlers. Each instance sets up its context, resolves the CA
 * config and publishes it as the static CA config. It also offers helpers that wrap an action and
 * client context into the response JSON and log JSON at debug level.
 */
package com.ibm.smarts.conversation.rs.rest.handlers;

import com.ibm.json.java.JSONObject;
import com.ibm.smarts.ca.core.rest.server.AbstractCaRestServiceContextListener;
import com.ibm.smarts.ca.core.rest.server.SmartsCaCoreRestHandlers;
import com.ibm.smarts.ca.core.rest.server.handlers.SmartsCaCoreBaseRestApi;
import com.ibm.smarts.conversation.schema.ClientContext;
import com.ibm.smarts.conversation.schema.action.Action;
import com.ibm.smarts.core.util.RequestContext;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * The base for all rest classes within Conversation. Handles logging and
 * structure of the input and output json.
 * </p>
 */
public class ConversationBaseRestApi extends SmartsCaCoreBaseRestApi implements SmartsCaCoreRestHandlers
{
    private static final Logger LOGGER = LoggerFactory.getLogger(ConversationBaseRestApi.class);

    public ConversationBaseRestApi()
    {
        // Context setup runs before caConfig is resolved, and this sequence repeats each time a
        // handler is constructed.
        setUpContext();
        caConfig = AbstractCaRestServiceContextListener.resolveProperties(caConfig);
        SmartsCaCoreBaseRestApi.setStaticCaConfig(caConfig);
    }

    protected String getResult(Action action, ClientContext context, RequestContext requestContext)
    {
        JSONObject result = new JSONObject();
        // Both keys are always written, and a null action or context appears as a JSON null.
        result.put("action", action == null ? null : action.toJSON());
        result.put("context", context == null ? null : context.toJSON());
        // The result is logged as Output before it is returned as a string.
        logJSON("Output", result, requestContext);
        return result.toString();
    }

    protected void logJSON(String msg, JSONObject json, RequestContext context)
    {
        try
        {
            // The message is built before debug is called, so the JSON is pretty-printed even when
            // debug logging is off.
            LOGGER.debug(msg + "\n---------------\n" + json.serialize(true));
        }
        catch (IOException e)
        {
            // A serialization failure is only logged, never rethrown, so logging cannot fail a
            // request.
            LOGGER.debug("Unable to convert results to json", e);
        }
    }
}
