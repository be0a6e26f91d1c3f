/*
 * Handlers variant that, before delegating to the inherited Handlers.handle, makes sure the
 * request context holds a SmartsCaClientManager creator and sets the CA base URI. Implementations
 * supply the CA properties through getCaConfig, which must return a non-null config with
 * smarts.ca.core.caServer.url set.
 */
package com.ibm.smarts.ca.core.rest.server;

import com.ibm.smarts.ca.core.impl.SmartsCaClientManager;
import com.ibm.smarts.core.api.Handlers;
import com.ibm.smarts.core.util.ObjectCreator;
import com.ibm.smarts.core.util.RequestContext;

import java.util.Properties;
import java.util.function.Consumer;
import java.util.function.Function;

/** Handlers that register a CA client manager and the CA base URI in the request context before running. */
public interface SmartsCaCoreHandlers extends Handlers {    
    
    Properties getCaConfig();

    default <T> T handle(RequestContext rc, Function<RequestContext, T> func) {
        // Same as the three-argument form with no clean-up step.
        return handle(rc, func, null);
    }

    @Override
    default <T> T handle(RequestContext rc, Function<RequestContext, T> handler, Consumer<RequestContext> cleanUp) {
        String key = "com.ibm.smarts.rest.clientManager";
        ObjectCreator<?> creatorExists = (ObjectCreator<?>)rc.getRequestAttribute("com.ibm.smarts.rest.clientManager");
        // An existing creator is kept, so repeated or nested calls on the same context share one
        // manager; otherwise a manager is built from getCaConfig and rc.
        if (creatorExists == null) {
            SmartsCaClientManager cm = new SmartsCaClientManager(getCaConfig(), rc);
            rc.setRequestAttribute("com.ibm.smarts.rest.clientManager", SmartsCaClientManager.SmartsCaClientManagerCreator.from(cm));
        }
        
        // The base URI is overwritten on every call, even when the creator already existed.
        rc.setAttribute("com.ibm.smarts.rest.baseUri", getCaConfig().getProperty("smarts.ca.core.caServer.url"));
        
        return Handlers.super.handle(rc, handler, cleanUp);
    }    
}
