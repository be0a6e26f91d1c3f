/*
 * Carries out proposal requests for the REST handlers using the ModellingService held by a
 * ModelingSystem. For module proposals it first looks up the Module for the resource id through
 * the Moser client in the request's client manager. A failed lookup becomes a JSON error Response;
 * otherwise the service's proposals are wrapped with a COMPLETED status. Join proposals skip the
 * lookup and wrap the single Module that the service returns. Error and success bodies are built
 * by the private helpers at the end.
 */
package com.ibm.smarts.modeling.rest.handlers;

import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ibm.bi.platform.moser.common.generated.metadata.Module;
import com.ibm.smarts.ca.core.impl.SmartsCaClientManager;
import com.ibm.smarts.ca.core.impl.content.CaMoserRestClient;
import com.ibm.smarts.ca.core.impl.modeling.ModuleProposalsResponse;
import com.ibm.smarts.ca.core.impl.modeling.SmartsModelingStatus;
import com.ibm.smarts.core.rest.server.RestHandlers;
import com.ibm.smarts.core.util.ObjectCreator;
import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.modeling.system.ModelingSystem;
import com.ibm.smarts.modelling.api.ModelingStatus;
import com.ibm.smarts.modelling.api.ModellingService;

import java.util.Collections;
import java.util.List;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

public class ModelingProposalsApiImpl implements RestHandlers
{
    /**
     * Read once from system.modeling in the constructor, so a null system throws
     * NullPointerException there.
     */
    final ModellingService modelingService;

    /**
     * On success module is set and errorResponse is null; on failure module is null and
     * errorResponse is set.
     */
    private static class ModuleResult
    {
        public final Module module;
        public final Response errorResponse;

        public ModuleResult(Module module, Response errorResponse)
        {
            this.module = module;
            this.errorResponse = errorResponse;
        }
    }

    public ModelingProposalsApiImpl(ModelingSystem system)
    {
        modelingService = system.modeling;
    }

    public Response getModuleProposals(RequestContext requestContext, String intent,
                                       String id, int maxNumberOfProposal)
    {
        ModuleResult moduleResult = getModuleByResourceId(requestContext, id);
        Module module = moduleResult.module;
        // A null module means the lookup has already chosen the error Response, which is returned
        // unchanged.
        if (module == null)
        {
            return moduleResult.errorResponse;
        }

        List<Module> proposals;
        proposals = modelingService.getModuleProposals(requestContext, intent, id, module, maxNumberOfProposal);
        return buildResponse(proposals);
    }

    public Response getJoinProposals(RequestContext requestContext, String moduleId,
                                     List<String> tables, int maxNumberOfJoinsBetweenTwoTables) {
        // A null result from the service is still wrapped, which gives a one-element list holding
        // null.
        Module proposal = modelingService.getJoinProposals(requestContext, moduleId, tables, maxNumberOfJoinsBetweenTwoTables);
        return buildResponse(Collections.singletonList(proposal));
    }

    private ModuleResult getModuleByResourceId(RequestContext context, String id)
    {
        Module module = null;
        Response errorResponse = null;
        // The attribute is untyped, hence the unchecked cast; if it is not an ObjectCreator, the
        // cast throws ClassCastException.
        @SuppressWarnings("unchecked")
        ObjectCreator<SmartsCaClientManager> clientManagerCreator = (ObjectCreator<SmartsCaClientManager>)context.getRequestAttribute("com.ibm.smarts.rest.clientManager");
        if (clientManagerCreator != null)
        {
            SmartsCaClientManager clientManager = clientManagerCreator.create(context);
            if (clientManager != null)
            {
                CaMoserRestClient moserClient = clientManager.getMoserClient();
                if (moserClient != null)
                {
                    module = moserClient.getBusinessModuleMetadata(id);
                    // This is the only client error: the Moser client answered but found no module
                    // for the id, which gives 400 with INVALID_MODULE_URI.
                    if (module == null)
                    {
                        errorResponse = buildClientErrorResponse(ModelingStatus.INVALID_MODULE_URI);
                    }
                }
            }
        }
        // If the creator, the manager or the Moser client is missing, both values stay null, and
        // this is reported as 500 with INTERNAL_ERROR.
        if (module == null && errorResponse == null)
        {
            errorResponse = buildServerErrorResponse(ModelingStatus.INTERNAL_ERROR);
        }

        return new ModuleResult(module, errorResponse);
    }

    private Response buildClientErrorResponse(ModelingStatus modelingStatus)
    {
        return buildErrorResponse(modelingStatus,  Response.Status.BAD_REQUEST);
    }

    private Response buildServerErrorResponse(ModelingStatus modelingStatus)
    {
        return buildErrorResponse(modelingStatus, Response.Status.INTERNAL_SERVER_ERROR);
    }

    /**
     * The body has the form {"error":{"status":400,"error_code":...,"message":...}}, where status
     * is the HTTP code and error_code and message come from the ModelingStatus.
     */
    private Response buildErrorResponse(ModelingStatus modelingStatus, Response.Status httpStatus)
    {
        ObjectNode root = JsonNodeFactory.instance.objectNode();
        ObjectNode error = root.putObject("error");
        error.put("status", httpStatus.getStatusCode());
        error.put("error_code", modelingStatus.getStatusCode());
        error.put("message", modelingStatus.getMessage());
        Response.ResponseBuilder responseBuilder = Response.status(httpStatus);
        return responseBuilder
                .entity(root.toString())
                .type(MediaType.APPLICATION_JSON)
                .build();
    }

    /**
     * Success always reports COMPLETED, even when the list is empty.
     */
    private Response buildResponse(List<Module> proposals)
    {
        ModuleProposalsResponse response = new ModuleProposalsResponse(getStatus(ModelingStatus.COMPLETED),
                proposals);
        return GETjson(response.toJson());
    }

    /**
     * Copies the code and message into the status type that ModuleProposalsResponse takes.
     */
    private SmartsModelingStatus getStatus(ModelingStatus status)
    {
        return new SmartsModelingStatus(status.getStatusCode(), status.getMessage());
    }
}
