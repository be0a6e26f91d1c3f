/*
 * Exposes the module builder under the "knowledge" path: get, create, update, progress and cancel,
 * with the module addressed by a resourceUri query parameter in most of them. The constructor
 * calls setUpContext before it creates builderImpl from the system field, and each method then
 * runs its work through handleRest as a lambda that receives the request context. The query and
 * body strings are passed to the builder handlers as they are, and it is those handlers that
 * interpret them.
 */
package com.ibm.smarts.ca.rest.handlers;

import com.ibm.smarts.ca.builder.SmartsCaModuleBuilderApiImpl;
import com.ibm.smarts.schema.SmartsModule;
import com.ibm.smarts.smartsmodule.builder.function.ProgressHandler;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;

/**
 * REST API end point annotated with swagger for Smarts module builder
 */
@Path("knowledge")
@Api("knowledge")
public class SmartsCaModuleBuilderRestApi extends SmartsCaBaseRestApi {
  /**
   * A single builder is created per instance and used by every method.
   */
  final SmartsCaModuleBuilderApiImpl builderImpl;

  public SmartsCaModuleBuilderRestApi() {
    super();
    // Runs before system is handed to the builder, so the builder gets system as it stands after
    // this call.
    setUpContext();
    builderImpl = new SmartsCaModuleBuilderApiImpl(system);
  }

  @GET
  @Produces(MediaType.APPLICATION_JSON)
  @ApiOperation(value = "Get a Smarts Module", response = SmartsModule.class)
  @ApiResponses(value = { @ApiResponse(code = 404, message = "Smarts module not found") })
  public Response syncGetWithResourceUri(
      @ApiParam(value = "Resource URI", required = true) @QueryParam("resourceUri") String resourceUri,
      @ApiParam("Analysis Scope of Smarts Module") @QueryParam("analysisScope") String analysisScope,
      @ApiParam("Options for Smarts Module") @QueryParam("smartsModuleOptions") String smartsModuleOptions) {

    // The scope and options strings are forwarded unparsed; the builder handler interprets them
    // and decides the response.
    return handleRest((context) -> builderImpl.getSmartsModuleWithUriHandler(context, resourceUri, analysisScope, smartsModuleOptions));
  }

  @POST
  @Produces(MediaType.APPLICATION_JSON)
  @ApiOperation("Create a Smarts Module from a Moser Module")
  @ApiResponses(value = { @ApiResponse(code = 500, message = "Unable to create Smarts Module"),
      @ApiResponse(code = 400, message = "Bad request. Input params not valid.") })
  public Response createSmartsModuleFromModule(
      @ApiParam("Resource URI") @QueryParam("resourceUri") String resourceUri,
      @ApiParam("KnowledgeDiscoveryRequest") String knowledgeDiscoveryRequest) {
    // resourceUri is optional here, and the body text is passed along as the knowledge discovery
    // request.
    return handleRest((context) -> builderImpl.createSmartsModuleHandler(context, resourceUri, knowledgeDiscoveryRequest));
  }

  /**
   * Same operation as the overload above but with the resourceUri taken from the body. It is not a
   * resource method: POST on the same path with the same media types is the overload above.
   */
  @ApiOperation("Create a Smarts Module from a Moser Module")
  @ApiResponses(value = { @ApiResponse(code = 500, message = "Unable to create Smarts Module"),
      @ApiResponse(code = 400, message = "Bad request. Input params not valid.") })
  public Response createSmartsModuleFromModule(
      @ApiParam("KnowledgeDiscoveryRequest") String knowledgeDiscoveryRequest) {
    return handleRest((context) -> builderImpl.createSmartsModuleHandler(context, knowledgeDiscoveryRequest));
  }

  @PUT
  @Produces(MediaType.APPLICATION_JSON)
  @ApiOperation("Update a Smarts Module with a given resource URI")
  @ApiResponses(value = { @ApiResponse(code = 500, message = "Update failed"),
      @ApiResponse(code = 400, message = "Bad request. Input params not valid.") })
  public Response updateSmartModule(
      @ApiParam("Resource URI") @QueryParam("resourceUri") String resourceUri,
      @ApiParam("KnowledgeDiscoveryRequest") String knowledgeDiscoveryRequest) {
    // Same request shape as creation, but routed to the builder's update handler.
    return handleRest((context) -> builderImpl.updateSmartsModuleHandler(context, resourceUri, knowledgeDiscoveryRequest));
  }

  @GET
  @Path("/progress")
  @Produces(MediaType.APPLICATION_JSON)
  @ApiOperation("Get progress of data module analysis")
  @ApiResponses(value = { @ApiResponse(code = 200, message = "Analysis is complete"),
      @ApiResponse(code = 202, message = "Analysis is not complete") })
  public Response syncGetProgress(
      @ApiParam(value = "Resource URI", required = true) @QueryParam("resourceUri") String resourceUri,
      @ApiParam("AnalysisScope to reduce the datasets to check") @QueryParam("analysisScope") String analysisScope) {
    // ProgressHandler gets the scope string and resourceUri, and the lambda passes the scope it
    // derives, together with the request context, to the builder's progress summary.
    return handleRest((context) -> ProgressHandler.handle(analysisScope, resourceUri, (scope) -> 
      builderImpl.getProgressSummary(context, resourceUri, scope)
    ));
  }

  @DELETE
  @Produces(MediaType.APPLICATION_JSON)
  @ApiOperation("Cancel data module analysis")
  @ApiResponses(value = { @ApiResponse(code = 202, message = "Analysis is canceled"),
      @ApiResponse(code = 404, message = "Smarts module not found") })
  public Response syncCancel(
      @ApiParam(value = "Resource URI", required = true) @QueryParam("resourceUri") String resourceUri,
      @ApiParam("delete") @QueryParam("delete") Boolean delete) {
    // Checked before handleRest, so a missing URI gives 400 without any handler work being done.
    if (resourceUri == null) {
      return getResponse(Status.BAD_REQUEST, "Can not delete a null resourceUri.");
    }

    // A missing delete parameter means true, so a plain DELETE cancels and also deletes;
    // delete=false only cancels.
    boolean pDelete = delete != null ? delete : true;
    return handleRest((context) -> {
      // A failed cancel maps to 404 here, whereas the module API's cancel maps a failure to 500.
      if (builderImpl.cancelSmartModule(resourceUri, context, pDelete).isSuccess()) {
        return createResponse(Status.ACCEPTED, null);
      }
      return createResponse(Status.NOT_FOUND, null);
    });
  }
}
