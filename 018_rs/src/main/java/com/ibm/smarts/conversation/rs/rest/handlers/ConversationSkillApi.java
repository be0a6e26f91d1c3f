/*
 * Manages skills. POST creates one and answers with its new id and status QUEUED, PUT on an id
 * updates it, GET reports its training status and DELETE removes it. Create and update need an
 * activation phrase, training data and a jar file path, while the blob is optional. Each request
 * builds a fresh provider from its request context. It extends the core base directly rather than
 * the conversation base, and none of its methods calls canUseAssistant or logs the input JSON.
 */
package com.ibm.smarts.conversation.rs.rest.handlers;

import com.ibm.json.java.JSONObject;
import com.ibm.smarts.ca.core.rest.server.SmartsCaCoreRestHandlers;
import com.ibm.smarts.ca.core.rest.server.handlers.SmartsCaCoreBaseRestApi;
import com.ibm.smarts.conversation.Conversation;
import com.ibm.smarts.conversation.rs.provider.ConversationCaProvider;
import com.ibm.smarts.conversation.schema.training.TrainingStatus;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.StringUtils;

/**
 * The rest api for create, read, updating and deleting of custom skills.
 */
@Path("skill")
public class ConversationSkillApi extends SmartsCaCoreBaseRestApi implements SmartsCaCoreRestHandlers
{

    @POST
    @Consumes("application/json")
    @Produces("application/json")
    public Response createSkill(JSONObject jsonInput)
    {
        return handleRest(context ->
        {
            // These casts throw ClassCastException if a key holds a value of another JSON type.
            String activationPhrase = (String) jsonInput.get("activationPhrase");
            JSONObject trainingData = (JSONObject) jsonInput.get("trainingData");
            String jarFilePath = (String) jsonInput.get("jarFilePath");
            JSONObject blob = (JSONObject) jsonInput.get("blob");
            // An empty or missing activation phrase or jar path, or missing training data, gives
            // 400 before any provider is built; blob may be null.
            if (!StringUtils.isEmpty(activationPhrase) && trainingData != null && !StringUtils.isEmpty(jarFilePath))
            {
                ConversationCaProvider provider = new ConversationCaProvider(context, caConfig);
                String skillId =
                        Conversation.createSkill(trainingData, activationPhrase, jarFilePath, blob, provider);

                // A null id is reported as 500 with no body.
                if (skillId == null)
                {
                    return Response.status(Response.Status.INTERNAL_SERVER_ERROR).build();
                }
                // The reply states QUEUED directly rather than querying the provider for the
                // status.
                return POSTjson(new SkillResponse(skillId, TrainingStatus.QUEUED).toString());
            }
            return badRequest();
        });
    }

    @PUT
    @Path("{skillId}")
    @Consumes("application/json")
    @Produces("application/json")
    public Response updateSkill(@PathParam("skillId") String skillId, JSONObject jsonInput)
    {
        return handleRest(context ->
        {
            String activationPhrase = (String) jsonInput.get("activationPhrase");
            JSONObject trainingData = (JSONObject) jsonInput.get("trainingData");
            String jarFilePath = (String) jsonInput.get("jarFilePath");
            JSONObject blob = (JSONObject) jsonInput.get("blob");
            if (!StringUtils.isEmpty(activationPhrase) && trainingData != null && !StringUtils.isEmpty(jarFilePath))
            {
                ConversationCaProvider provider = new ConversationCaProvider(context, caConfig);
                // A false result from updateSkill becomes 404.
                if (!Conversation.updateSkill(skillId, trainingData, activationPhrase, jarFilePath, blob, provider))
                {
                    return notFound();
                }
                else
                {
                    // The id from the path is echoed back with QUEUED.
                    return PUTjson(new SkillResponse(skillId, TrainingStatus.QUEUED).toString());
                }
            }
            return badRequest();
        });
    }

    @GET
    @Path("{skillId}")
    @Produces("application/json")
    public Response getSkillStatus(@PathParam("skillId") String skillId)
    {
        return handleRest(context ->
        {
            ConversationCaProvider provider = new ConversationCaProvider(context, caConfig);
            // The status is read from the provider, not from Conversation, and null is taken to
            // mean the skill is unknown.
            TrainingStatus status = provider.getSkillStatus(skillId);

            if (status == null)
            {
                return notFound();
            }
            else
            {
                return okRespJson(Response.Status.OK, new SkillResponse(skillId, status).toString());
            }
        });
    }

    @DELETE
    @Path("{skillId}")
    @Produces("application/json")
    public Response deleteSkill(@PathParam("skillId") String skillId)
    {
        {
            return handleRest(context ->
            {
                ConversationCaProvider provider = new ConversationCaProvider(context, caConfig);
                boolean success = Conversation.deleteSkill(skillId, provider);

                // Success gives 204 with no body, and false gives 404.
                if (success)
                {
                    return Response.status(Response.Status.NO_CONTENT).build();
                }
                else
                {
                    return notFound();
                }
            });
        }
    }
}
