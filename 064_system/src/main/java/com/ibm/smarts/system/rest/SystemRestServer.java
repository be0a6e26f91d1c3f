/*
 * Builds a REST server on an existing Smarts system, passing its store provider and message
 * queueing to the parent.
 */
package com.ibm.smarts.system.rest;

import com.ibm.smarts.core.rest.server.IRestEngineBuilder;
import com.ibm.smarts.rest.server.AbstractSmartsRestServer;
import com.ibm.smarts.system.SmartsSystem;

/**
 * A REST server for Smarts
 */
public class SystemRestServer 
			extends AbstractSmartsRestServer {

	public SystemRestServer(IRestEngineBuilder engineBuilder, SmartsSystem<?> smartsSystem) {
		super(engineBuilder, smartsSystem.storeProvider, smartsSystem.messageQueueing );
		// The builder shares this same system rather than creating its own.
		addBuilder(new SystemRestServerBuilder(super.requestContext,super.config, smartsSystem));
	}

	 
}
