/*
 * Exposes two GET endpoints under module/{id}. module-proposals returns proposed Modules for a
 * business intent, and join-proposals returns join proposals for a list of tables wrapped in one
 * Module. Inside handleRest, each endpoint creates a new ModelingProposalsApiImpl from this
 * handler's ModelingSystem, and that class builds the Response. The Swagger annotations only
 * document the parameters and responses.
 */
package com.ibm.smarts.modeling.rest.handlers;

import com.ibm.bi.platform.moser.common.generated.metadata.Module;
import com.ibm.smarts.ca.core.rest.server.SmartsCaCoreRestHandlers;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import java.util.List;

import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("module")
@Api(value = "Smarts Modeling",
        description = "Rest API to access Smarts Moduling Service")
public class ModelingProposalsApi extends ModelingBaseRestApi implements SmartsCaCoreRestHandlers
{
    public ModelingProposalsApi()
    {
        // Copies the static ModelingSystem during construction; the inherited method is also
        // marked to run after construction, so it may run twice, and both runs read the same
        // static slot.
        setUpContext();
    }
    
    /**
     * maxNumberOfProposals defaults to 1 when it is absent; an intent left out of the query
     * reaches the service as null, because required=true only documents the parameter.
     */
    @GET
    @Path("{id}/module-proposals")
    @Produces(MediaType.APPLICATION_JSON)
    @ApiOperation(
            value = "Return proposal Modules for the given intent.",
            response = Module.class,
            responseContainer="List")
    @ApiResponses(value = {
            @ApiResponse(
                    code = 404,
                    message = "module of the resource {id} not found."
            )})
    public Response syncGetModuleProposals(
            @ApiParam(value = "Resource (Module, File, Dataset, etc.) store ID",
                    required = true
                    )
            @PathParam("id")
            final String id,
            @ApiParam(value = "Business Intent",
                    required = true
            )
            @QueryParam("intent")
            final String intent,
            @ApiParam(
                    value = "Maximum number of Proposals to return",
                    required = false
            )
            @DefaultValue("1")
            @QueryParam("maxNumberOfProposals")
            final int maxNumberOfProposal)
    {
        return handleRest((context) -> {
            // The impl takes the intent before the id, which is the reverse of the order in this
            // handler's parameter list.
            return new ModelingProposalsApiImpl(getModelingSystem()).getModuleProposals(context, intent, id, maxNumberOfProposal);
        });
    }

    /**
     * querySubjects can repeat, so ?querySubjects=A&querySubjects=B gives [A, B] and no values
     * give an empty list; max defaults to 1.
     */
    @GET
    @Path("{id}/join-proposals")
    @Produces(MediaType.APPLICATION_JSON)
    @ApiOperation(
            value = "Return join proposals wrapped in a Module.",
            response = Module.class)
    public Response syncGetJoinProposals(
            @ApiParam(value = "Resource (Module, File, Dataset, etc.) store ID",
                    required = true)
            @PathParam("id")
            final String id,
            @ApiParam(value = "Table list",
                    required = true,
                    allowMultiple = true
            )
            @QueryParam("querySubjects")
            final List<String> querySubjects,
            @ApiParam(
                    value = "Maximum number of joins between any two tables",
                    required = false
            )
            @DefaultValue("1")
            @QueryParam("max")
            final int max)
    {
        return handleRest((context) -> {
            // Unlike module proposals, no module lookup happens here, and the id goes straight to
            // the modeling service.
            return new ModelingProposalsApiImpl(getModelingSystem()).getJoinProposals(context, id, querySubjects, max);
        });
    }
}
