/*
 * Maps the /module REST resource onto a SmartsCaModuleApiImpl. Each endpoint turns its path, query
 * and body parameters into arguments and hands them to one implementation method inside a
 * handleRest lambda that receives the request context. The implementation is built once per
 * instance from the CA system that setUpContext copies out of the base class's static field, so
 * that system must be stored before any instance is created.
 */
package com.ibm.smarts.ca.rest.handlers;

import com.ibm.smarts.model.builder.SmartsModuleOptions;
import com.ibm.smarts.schema.CancelOption;
import com.ibm.smarts.schema.SmartsModule;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import java.util.List;

import javax.ws.rs.DELETE;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

/**
 * Module API
 */

@Path("module")
@Api(value = "smartsmodules", description = "Rest API to get SmartsModules")
public class SmartsCaModuleApi extends SmartsCaBaseRestApi {

    /**
     * Built in the constructor from system, so it holds whichever system was current when this
     * instance was created.
     */
    final SmartsCaModuleApiImpl moduleImpl;

    public SmartsCaModuleApi() {
        // Called explicitly because system must be set before moduleImpl is built on the next
        // line; since setUpContext is also marked @PostConstruct it may run again after
        // construction, rereading the static field.
        setUpContext();
        moduleImpl = new SmartsCaModuleApiImpl(system);
    }

    @GET
    @Path("{id}")
    @Produces("application/json")
    @ApiOperation(value = "Get a Smarts module",
        response = SmartsModule.class)
    @ApiResponses(@ApiResponse(code = 404, message = "Smarts module not found"))
    public Response syncGet(
        @ApiParam(value = "Data module store ID", required = true) @PathParam("id") String id,
        @ApiParam(value = "Include failed Datasets") @DefaultValue("False") @QueryParam("includeFailedDatasets") Boolean includeFailedDatasets,
        @ApiParam(value = "Include bi-variates") @DefaultValue("False") @QueryParam("includeBivariates") Boolean includeBivariates,
        @ApiParam(value = "Include column embedding") @DefaultValue("False") @QueryParam("includeColumnEmbedding") Boolean includeColumnEmbedding,
        @ApiParam(value = "Build and return a shallow SmartsModule if absent") @DefaultValue("False") @QueryParam("shallowBuildIfAbsent") Boolean shallowBuildIfAbsent,
        @ApiParam(value = "Return only concepts") @DefaultValue("False") @QueryParam("conceptsOnly") Boolean conceptsOnly
        ) {
        return handleRest(context -> {
            // Four of the flags go into the options object; shallowBuildIfAbsent stays out and is
            // passed to the implementation as a separate argument.
            final SmartsModuleOptions smartsModuleOptions = new SmartsModuleOptions.SmartsModuleOptionsBuilder().addFailedDataSets(includeFailedDatasets).addBivariates(includeBivariates)
                    .addColumnEmbedding(includeColumnEmbedding).addConceptsOnly(conceptsOnly).build();
            final Response smartsModule = moduleImpl.getSmartModule(context, id, smartsModuleOptions, shallowBuildIfAbsent);
            return smartsModule;
        });
    }

    /**
     * The declared responses tell a finished analysis (200) apart from one still running (202).
     */
    @GET
    @Path("{id}/progressSummary")
    @Produces("application/json")
    @ApiOperation(value="Get progress of data module analysis")
    @ApiResponses({ @ApiResponse(code = 200, message = "Analysis is complete"),
                    @ApiResponse(code = 202, message = "Analysis is not complete") })
    public Response syncGetProgressSummary(
        @ApiParam(value = "Data module store ID", required = true) @PathParam("id") String id,
        @ApiParam(value = "AnalysisScope to reduce the datasets to check") @QueryParam("analysisScope") String analysisScope
    ) {
        // analysisScope has no default, so it is null when the query parameter is omitted.
        return handleRest(context -> moduleImpl.getSmartsModuleProgressSummary(context, id, analysisScope));
    }

    @GET
    @Path("{id}/status")
    @Produces("application/json")
    @ApiOperation(value = "Get status of smarts module")
    @ApiResponses({ @ApiResponse(code = 200, message = "Smarts module status is fetched"),
                    @ApiResponse(code = 404, message = "Smarts module not found") })
    public Response syncGetStatus(@ApiParam(value = "Data module store ID", required = true) @PathParam("id") String id) {
        return handleRest(context -> moduleImpl.getSmartsModuleStatus(context, id));
    }

    @DELETE
    @Path("{id}")
    @Produces("application/json")
    @ApiOperation(value = "Cancel data module analysis")
    @ApiResponses({ @ApiResponse(code = 202, message = "Analysis is canceled"),
                    @ApiResponse(code = 404, message = "Smarts module not found") })
    public Response syncCancel(@ApiParam(value = "Smarts module store ID", required = true) @PathParam("id") String id,
                               @ApiParam(value = "delete") @QueryParam("delete") Boolean delete) {

        // A missing delete parameter counts as true: no parameter or ?delete=true gives
        // CANCEL_WITH_DELETE, while ?delete=false gives CANCEL.
        boolean pDelete = delete != null ? delete.booleanValue() : true;
        final CancelOption cancelOption = pDelete ? CancelOption.CANCEL_WITH_DELETE : CancelOption.CANCEL;


        return handleRest(context -> moduleImpl.cancelSmartModule(context, id, cancelOption));
    }

    /**
     * Starts an analysis for the asset id; analysisMode falls back to deep, connections is an
     * optional JSON string, and the unannotated last parameter takes the raw request body as load
     * options.
     */
    @POST
    @Path("{id}")
    @Produces("application/json")
    @ApiOperation(value = "Start analyzing a data module")
    @ApiResponses(@ApiResponse(code = 404, message = "Data module not found"))
    public Response createSmartsModule(@ApiParam(value = "Asset store ID", required = true) @PathParam("id") String assetId,
                                       @ApiParam(value = "Data module URI", required = true) @QueryParam("moduleUri") String moduleUri,
                                       @ApiParam(value = "Data module type", required = true, allowableValues = "module, base_module, database, uploadedFile") @QueryParam("type") String moduleType,
                                       @ApiParam(value = "Analysis Mode", required = false, allowableValues = "deep, shallow") @DefaultValue("deep") @QueryParam("analysisMode") String analysisMode,
                                       @ApiParam(value = "Connection Specification. {\"connections\":[{\"datasource\":\"GOSALES\",\"connection\":\"gosales\", \"signon\": \"usr2\"}]}", required = false) @QueryParam("connections") String connections,
                                       @ApiParam(value = "Load options", required = false) String loadOptionsRequest) {
        // The implementation takes moduleType before moduleUri, the reverse of this method's
        // parameter order.
        return handleRest(context -> moduleImpl.createSmartModule(context, assetId, moduleType, moduleUri, analysisMode, loadOptionsRequest, connections));
    }

    /**
     * Posted to the bare module path with no id; each repeated scope query parameter adds one
     * entry to includeList.
     */
    @POST
    @Produces("application/json")
    @ApiOperation(value = "Create a shallow smart module with the given moser module passed in the body")
    @ApiResponses(@ApiResponse(code = 404, message = "Data module not found"))
    public Response createSmartsModuleFromModule(@ApiParam(value = "Query subjects to perform analysis on", required = false) @QueryParam("scope") List<String> includeList,
                                                 @ApiParam(value = "Module", required = true) String bodyModule) {
        return handleRest(context -> {
            // A null or empty body gets badRequest without reaching the implementation; any other
            // string, even whitespace, is passed on.
            if (bodyModule != null && !bodyModule.isEmpty()) {
                return moduleImpl.createSmartModuleFromModule(context, bodyModule, includeList);
            } else {
                return badRequest();
            }
        });
    }

    /**
     * Per the declared responses, an unknown module yields 404.
     */
    @GET
    @Path("{id}/keywords")
    @Produces("application/json")
    @ApiOperation(value = "Get keywords of data module analysis")
    @ApiResponses({ @ApiResponse(code = 200, message = "Data module keywords"),
                    @ApiResponse(code = 404, message = "Smarts module not found") })
    public Response syncGetKeywords(@ApiParam(value = "Data module store ID", required = true) @PathParam("id") String id) {
        return handleRest(context -> moduleImpl.getSmartModuleKeywords(context, id));
    }
}
