/*
 * Holds one request context in a public final field that is set once at construction.
 */
package com.ibm.smarts.system;

import com.ibm.smarts.core.util.RequestContext;

public class Smarts implements ISmarts {

	public final RequestContext requestContext;

	public Smarts(RequestContext requestContext) {
		this.requestContext = requestContext;

	}
	
}
