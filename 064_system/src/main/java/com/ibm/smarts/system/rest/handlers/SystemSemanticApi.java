/*
 * Answers semantic search questions by GET or POST, both reading the question and module reference
 * from query parameters. A non-empty question is searched through handleRest by a helper built
 * once per handler on the shared system.
 */
package com.ibm.smarts.system.rest.handlers;

import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * A REST for semantic search over the Smarts modules
 * 
 */
@Path("smarts/semantic")
public class SystemSemanticApi extends SystemBaseRestApi {
	
	final SystemSemanticApiImpl semanticImpl;
	
	public SystemSemanticApi() {
		// Runs here so that system is set before the helper below captures it.
		setUpContext();
		semanticImpl = new SystemSemanticApiImpl(system);
	}


	@GET
	@Produces(MediaType.APPLICATION_JSON)
	public Response syncGet(@QueryParam("question") String question, @QueryParam("smartsModuleRef") String smartsModuleRef) {
		return handleRequest(question, smartsModuleRef);
	}

	@POST
	@Produces(MediaType.APPLICATION_JSON)
	public Response syncPost(@QueryParam("question") String question, @QueryParam("smartsModuleRef") String smartsModuleRef) {
		return handleRequest(question, smartsModuleRef);
	}

	private Response handleRequest(String question, String smartsModuleRef) {
		// A missing or empty question is rejected before any search; a null module reference is
		// not checked.
		if (question == null || question.isEmpty()) {
			return badRequest();
		}

		return handleRest(context -> {
			return semanticImpl.search(context, question, smartsModuleRef);
		});
	}
	
}
