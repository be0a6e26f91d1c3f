/*
 * Exposes POST relationship. It turns six optional boolean query parameters into concrete flags
 * and passes them, with the raw body, to a fresh ExploreRelationshipApiImpl inside handleRest.
 */
package com.ibm.smarts.explore.rest.handlers;

import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("relationship")
public class ExploreRelationshipApi extends ExploreBaseRestApi {

	public ExploreRelationshipApi() {
		setUpContext();
	}

	@POST
	@Produces(MediaType.APPLICATION_JSON)
	public Response getRelationships(String request, @QueryParam("groupingNodes") Boolean reqGroupingNodes,
			@QueryParam("lowestConcept") Boolean reqLowestConcept, @QueryParam("flatten") Boolean reqFlatten,
			@QueryParam("directedGraph") Boolean reqDirectedGraph,
			@QueryParam("includeSmartsExploreSpec") Boolean reqIncludeSmartsExploreSpec,
			@QueryParam("frf") Boolean reqFrf) {
		// An absent parameter takes its default: groupingNodes, flatten and frf default to true,
		// while lowestConcept, directedGraph and includeSmartsExploreSpec default to false.
		// Resolving them into locals also gives the lambda effectively final primitives to
		// capture. For example, ?flatten=false alone yields true, false, false, false, false, true
		// in declaration order.
		boolean groupingNodes = (reqGroupingNodes != null) ? reqGroupingNodes.booleanValue() : true;
		boolean lowestConcept = (reqLowestConcept != null) ? reqLowestConcept.booleanValue() : false;
		boolean flatten = (reqFlatten != null) ? reqFlatten.booleanValue() : true;
		boolean directedGraph = (reqDirectedGraph != null) ? reqDirectedGraph.booleanValue() : false;
		boolean includeSmartsExploreSpec = (reqIncludeSmartsExploreSpec != null) ? reqIncludeSmartsExploreSpec.booleanValue() : false;
		boolean frf = (reqFrf != null) ? reqFrf.booleanValue() : true;

		return handleRest(context -> new ExploreRelationshipApiImpl(system).getRelationships(
				context, request, groupingNodes, lowestConcept, flatten, directedGraph, includeSmartsExploreSpec, frf));
	}
}
