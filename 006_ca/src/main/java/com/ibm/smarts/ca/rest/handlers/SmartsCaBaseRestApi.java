/*
 * Base for the Smarts-CA REST handlers: each instance copies the CA system, which the service
 * context listener stores once in a static field, into its own fields during setUpContext,
 * together with that system's message queueing.
 */
package com.ibm.smarts.ca.rest.handlers;

import com.ibm.smarts.ca.api.SmartsCaSystem;
import com.ibm.smarts.ca.core.rest.server.handlers.SmartsCaCoreBaseRestApi;
import com.ibm.smarts.ca.rest.SmartsCaRestHandlers;
import com.ibm.smarts.core.mq.MessageQueueingSystem;
import com.ibm.smarts.core.util.RequestContext;

import javax.annotation.PostConstruct;

public class SmartsCaBaseRestApi extends SmartsCaCoreBaseRestApi implements SmartsCaRestHandlers {

    public SmartsCaSystem system;
    public MessageQueueingSystem messageQueueing;

    //
    // The CA system is stored statically by the service context listener
    // and picked up in setUpContext.
    //
    private static SmartsCaSystem __static_system;
    public static void setStaticCaSystem(SmartsCaSystem s) {
        __static_system = s;
    }

    @Override
    @PostConstruct
    public void setUpContext() {
        super.setUpContext();
        this.system = __static_system;
        // Requires setStaticCaSystem to have run first; while the static system is still null,
        // this dereference throws.
        this.messageQueueing = system.messageQueueing;
    }

    @Override
    public SmartsCaSystem getSystem() {
        return this.system;
    }

    @Override
    protected RequestContext extractRequestContext() {
        RequestContext rc =  super.extractRequestContext();
        return rc;
    }
}
