/*
 * Builds the conversation REST server by registering a ConversationRestServerBuilder with the base
 * server.
 */
package com.ibm.smarts.conversation.rs.rest;

import com.ibm.smarts.core.rest.server.AbstractRestServer;
import com.ibm.smarts.core.rest.server.IRestEngineBuilder;

import java.util.Properties;

public class ConversationRestServer extends AbstractRestServer
{
	public ConversationRestServer(Properties config)
	{
		super(config, (IRestEngineBuilder)null);
		// With this constructor the same config acts as both server config and CA config.
		addBuilder(new ConversationRestServerBuilder(requestContext, config));
	}
	
	public ConversationRestServer(IRestEngineBuilder engineBuilder, Properties caConfig)
	{
		super(engineBuilder);
		// config and requestContext are inherited fields, while caConfig comes from the caller.
		addBuilder(new ConversationRestServerBuilder(requestContext, config, caConfig));
	}
}
