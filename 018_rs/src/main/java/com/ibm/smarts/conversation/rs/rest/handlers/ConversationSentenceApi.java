/*
 * Handles POST sentence by logging the input and building a provider for the request context. If
 * the provider allows the assistant, the JSON becomes a ConversationRequest that the engine
 * processes. The reply holds the resulting action and client context; otherwise the answer is
 * forbidden.
 */
package com.ibm.smarts.conversation.rs.rest.handlers;

import com.ibm.json.java.JSONObject;
import com.ibm.smarts.conversation.Conversation;
import com.ibm.smarts.conversation.rs.provider.ConversationCaProvider;
import com.ibm.smarts.conversation.schema.ConversationRequest;
import com.ibm.smarts.conversation.schema.action.Action;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Response;

@Path("sentence")
public class ConversationSentenceApi extends ConversationBaseRestApi
{
    @POST
    @Produces("application/json")
    @Consumes("application/json")
    public Response processSentence(JSONObject jsonInput)
    {
        return handleRest(context ->
        {
            logJSON("Process Sentence", jsonInput, context);
            ConversationCaProvider provider = new ConversationCaProvider(context, caConfig);
            if (provider.canUseAssistant())
            {
                ConversationRequest request = new ConversationRequest(jsonInput);
                // The provider is passed to the engine as well as being used for the permission
                // check.
                Action action = Conversation.processSentence(request, provider);
                return okRespJson(Response.Status.OK, getResult(action, request.getClientContext(), context));
            }
            else
                return forbidden();
        });
    }
}
