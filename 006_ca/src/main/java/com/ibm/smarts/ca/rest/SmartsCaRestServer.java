package com.ibm.smarts.ca.rest;

import com.ibm.smarts.core.rest.server.IRestEngineBuilder;
import com.ibm.smarts.rest.server.AbstractSmartsRestServer;
import com.ibm.smarts.system.SmartsSystem;
import com.ibm.smarts.system.rest.SystemRestServerBuilder;


/**
 * Rest server for smarts-ca.
 */
public class SmartsCaRestServer extends AbstractSmartsRestServer {

	/**
	 * Create a rest server.
	 * 
	 * @param engineBuilder
	 *            rest engine builder
	 * @param smartsSystem
	 *            smarts system
	 */
	public SmartsCaRestServer(IRestEngineBuilder engineBuilder, SmartsSystem<?> smartsSystem) {
		super(engineBuilder, smartsSystem.storeProvider, smartsSystem.messageQueueing);

		// The smarts-ca builder is added before the system builder; both share this server's
		// request context and config.
		addBuilder(new SmartsCaRestServerBuilder(requestContext, config, smartsSystem));
		// The casts and the raw SmartsSystem type let the inherited fields and the wildcard-typed
		// system match the system builder's constructor.
		addBuilder(new SystemRestServerBuilder(requestContext,
				config, (SmartsSystem) smartsSystem));
	}
}
