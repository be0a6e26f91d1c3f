/*
 * Servlet listener for application start and shutdown. On start it lets the base listener
 * initialize, then resolves the CA config. It builds a ConversationRestServer with the resolved
 * config and stores it through setServer. On shutdown it only logs and calls the base class.
 */
package com.ibm.smarts.conversation.rs.rest;

import com.ibm.smarts.ca.core.rest.server.AbstractCaRestServiceContextListener;
import com.ibm.smarts.core.rest.server.IRestEngineBuilder;

import java.util.Properties;

import javax.servlet.ServletContextEvent;
import javax.servlet.annotation.WebListener;

@WebListener
public class ConversationRestServiceContextListener extends AbstractCaRestServiceContextListener
{

    @Override
    public void contextInitialized(ServletContextEvent event)
    {
        systemLogger.info("Initializing Conversation...");
        // The base initialization runs before caConfig is read and resolved below.
        super.contextInitialized(event);
        Properties caConfigResolved = resolveProperties(caConfig);
        IRestEngineBuilder engineBuilder = null;

        // A null engine builder is handed on, so the server's base is built without one while the
        // builder still receives the resolved CA config.
        ConversationRestServer server = new ConversationRestServer(engineBuilder, caConfigResolved);
        server.build();
        // The server is built before it is stored, so the stored server is never in an unbuilt
        // state.
        setServer(server);
        systemLogger.info("Smarts conversation service has been initialized");
    }

    @Override
    public void contextDestroyed(ServletContextEvent event)
    {
        systemLogger.info("Destroying Conversation...");
        super.contextDestroyed(event);
    }
}
