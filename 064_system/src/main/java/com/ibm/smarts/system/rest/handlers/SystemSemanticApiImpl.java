package com.ibm.smarts.system.rest.handlers;

import com.ibm.smarts.core.rest.server.RestHandlers;
import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.schema.SemanticSearchResult;
import com.ibm.smarts.system.SmartsSystem;

import javax.ws.rs.core.Response;

/**
 * The implementation for this class is in its own class not based on the REST
 * APIs.
 *
 */
public class SystemSemanticApiImpl implements RestHandlers {

	final SmartsSystem system;

	public SystemSemanticApiImpl(SmartsSystem system) {
		this.system = system;
	}


	/**
	 * Runs a semantic search for the question within the given module
	 * 
	 * @param requestContext
	 * @param question
	 * @param smartsModuleRef
	 * @return
	 */
	public Response search(RequestContext requestContext, String question, String smartsModuleRef ) {
		// The module reference is wrapped in a one-element array, so a null reference becomes an
		// array holding null, not an empty array.
		SemanticSearchResult result = system.getSemanticSearchService().search(requestContext, question, null,  new String[] { smartsModuleRef } );
		return GETjson(result);
	}

	
}
