/*
 * Signals a client error with HTTP 503 Service Unavailable, carrying a localized message looked up
 * from the request's Smarts-CA message bundle.
 */
package com.ibm.smarts.ca.rest.exceptions;

import com.ibm.smarts.ca.i18n.SmartsCaMessages;
import com.ibm.smarts.core.exceptions.ClientException;
import com.ibm.smarts.core.i18n.NLS;
import com.ibm.smarts.core.util.RequestContext;

import javax.ws.rs.core.Response;

/**
 * Throw this exception if the ServletContextListener has not yet completed.
 */
public class StillInitializingException extends ClientException {
    private static final long serialVersionUID = -2993890773447072384L;

    protected StillInitializingException(RequestContext rc) {
        super(Response.Status.SERVICE_UNAVAILABLE.getStatusCode(), getMsg(rc));
    }

    /**
     * Static because it runs inside the super call's arguments, before an instance exists; rc must
     * not be null.
     */
    private static NLS.Message getMsg(RequestContext rc) {
        final SmartsCaMessages msgs = rc.messages(SmartsCaMessages.class);
        final NLS.Message ret = msgs.smartsStillInitializing;
        return ret;
    }
}
