/*
 * Adds access to the SmartsCaSystem on top of the core handlers.
 */
package com.ibm.smarts.ca.impl;

import com.ibm.smarts.ca.api.SmartsCaSystem;
import com.ibm.smarts.ca.core.rest.server.SmartsCaCoreHandlers;

public interface SmartsCaHandlers extends SmartsCaCoreHandlers {

	SmartsCaSystem getSystem();
	
}
