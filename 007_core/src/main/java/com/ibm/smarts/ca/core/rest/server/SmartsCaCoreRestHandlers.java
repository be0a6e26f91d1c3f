/*
 * Joins the CA registration of SmartsCaCoreHandlers with RestHandlers, so REST endpoints run
 * through RestHandlers' default handleRest and every Throwable escaping it becomes a Response from
 * handleException instead of propagating.
 */
package com.ibm.smarts.ca.core.rest.server;

import com.ibm.smarts.core.rest.server.RestHandlers;
import com.ibm.smarts.core.util.RequestContext;

import java.util.function.Consumer;
import java.util.function.Function;

import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.Request;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

public interface SmartsCaCoreRestHandlers  extends SmartsCaCoreHandlers, RestHandlers {

    public default Response handleRest(Request request, UriInfo uriInfo, HttpHeaders httpHeaders, RequestContext rc, Function<RequestContext, Response> func) {
        // The typed local picks the overload with a Consumer clean-up argument and passes no
        // clean-up.
        Consumer<RequestContext> cleanUp = null;
        return handleRest(request, uriInfo, httpHeaders, rc, func, cleanUp);
    }

    @Override
    public default Response handleRest(Request request, UriInfo uriInfo, HttpHeaders httpHeaders, RequestContext rc, Function<RequestContext, Response> handler, Consumer<RequestContext> cleanUp) {
        try {
            Response ret = RestHandlers.super.handleRest(request, uriInfo, httpHeaders, rc, handler, cleanUp);
            return ret;
        } catch (Throwable th) {
            return handleException(th);
        }        
    }
}
