/*
 * Declares no path or endpoints and adds nothing beyond the shared handler base.
 */
package com.ibm.smarts.system.rest.handlers;

public class SystemRootApi extends SystemBaseRestApi {
	
	public SystemRootApi() {

	}
}
