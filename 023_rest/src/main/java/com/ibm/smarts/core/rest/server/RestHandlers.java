/*
 * Default response helpers for REST handlers. handleRest wraps one handler call with entry and
 * exit logging and turns any Throwable into a JSON error response. The success helpers serialize
 * an object to JSON with a chosen status. handleException is the shared error path: it reduces any
 * throwable to a ServiceException and renders its HTTP status, error code and message as a JSON
 * error body.
 */
package com.ibm.smarts.core.rest.server;

import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ibm.smarts.core.api.Handlers;
import com.ibm.smarts.core.exceptions.InternalException;
import com.ibm.smarts.core.exceptions.ServiceException;
import com.ibm.smarts.core.rest.client.util.JaxRs20Exceptions;
import com.ibm.smarts.core.util.JsonParserHelper;
import com.ibm.smarts.core.util.RequestContext;

import java.util.function.Consumer;
import java.util.function.Function;

import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.Request;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

public interface RestHandlers extends Handlers {

  default public Response handleRest(Request request,
                                     UriInfo uriInfo,
                                     HttpHeaders httpHeaders,
                                     RequestContext rc,
                                     Function<RequestContext, Response> func) {
    Consumer<RequestContext> cleanUp = null;
    return handleRest(request, uriInfo, httpHeaders, rc, func, cleanUp);
  }

  default public Response handleRest(Request request,
                                     UriInfo uriInfo,
                                     HttpHeaders httpHeaders,
                                     RequestContext rc,
                                     Function<RequestContext, Response> handler,
                                     Consumer<RequestContext> cleanUp) {
    // The log prefix is fixed here, so the entry log and both exit logs share the same method and
    // URL text.
    RestRequestLoggingHelper lh =
        new RestRequestLoggingHelper(request, uriInfo, httpHeaders, rc);
    lh.logEntry();
    Response ret;
    try {
      // Run the handler function
      ret = handle(rc, handler, cleanUp);
      // Logged only when handle returns; any throwable it raises is logged as a failure and
      // rendered by handleException instead.
      lh.logExit(ret);
    } catch (Throwable th) {
      lh.logExit(th);
      ret = handleException(th);
    }
    return ret;
  }

  /** Respond to a GET request with a JSON entity */
  default public Response GETjson(Object obj) {
    return createResponse(Response.Status.OK, obj);
  }

  /** Respond to a POST request with a JSON entity */
  default public Response POSTjson(Object obj) {
    // POST answers 201 Created, while GET and PUT answer 200.
    return createResponse(Response.Status.CREATED, obj);
  }

  /** Respond to a PUT request with a JSON entity */
  default public Response PUTjson(Object obj) {
    return createResponse(Response.Status.OK, obj);
  }

  /** Respond with a 404 Not Found response */
  default Response notFound() {
    return Response.status(Response.Status.NOT_FOUND).build();
  }
  
  /** Respond with a 400 Bad Request response */
  default Response badRequest() {
    return Response.status(Response.Status.BAD_REQUEST).build();
  }

  /** Respond with a 403 Forbidden response */
  default Response forbidden() {
    return Response.status(Response.Status.FORBIDDEN).build();
  }
  
  /** Respond with a JSON entity and the given status */
  @Deprecated default public Response okRespJson(Response.Status status, Object obj) {
      return createResponse(status, obj);
  }

  default public Response createResponse(Response.Status status, Object obj) {
    String json;
    // A null body becomes an empty JSON object. A String is taken as ready-made JSON and sent
    // unchanged, so it must already be valid JSON; other objects are serialized. Example: null
    // with OK gives status 200 and body {}.
    if (obj == null) {
      json = "{}";
    } else {
      if (obj instanceof String) {
        json = (String) obj;
      } else {
        json = JsonParserHelper.toJson(obj);
      }
    }
    return getResponse(status, json);
  }
  
  public default Response getResponse(Response.Status status, String json ) {
    Response.ResponseBuilder responseBuilder = Response.status(status);
    return responseBuilder.entity(json).type("application/json").build();
  }

  default Response handleException(Throwable th) {
    return handleException(null, th);
  }

  default Response handleException(RequestContext rc, Throwable th) {
    ServiceException ex;
    // A JAX-RS response-processing failure one level down keeps the remote response's HTTP status.
    // This check runs before the ServiceException check, so it applies even when the throwable
    // itself is a ServiceException.
    if (th.getCause() instanceof JaxRs20Exceptions.ResponseProcessingException) {
      JaxRs20Exceptions.ResponseProcessingException cause =
          (JaxRs20Exceptions.ResponseProcessingException) th.getCause();
      if (cause != null && cause.getResponse() != null) {
        ex = new InternalException(cause, cause.getResponse().getStatus(),
                                   cause.getMessage());
      } else {
        ex = new InternalException(th, th.getMessage());
      }
    } else if (th instanceof ServiceException) {
      ex = (ServiceException) th;
    } else {
      // Anything else becomes an InternalException carrying the throwable's message.
      ex = new InternalException(th, th.getMessage());
    }
    // Body shape is {"error":{"status":404,"error_code":<message name>,"message":<text>}}, and the
    // response carries the same status.
    ObjectNode root = JsonNodeFactory.instance.objectNode();
    ObjectNode error = root.putObject("error");
    error.put("status", ex.httpStatus);
    error.put("error_code", ex.msg.name);
    String message = ex.getMessage();
    // Only internal errors that have a cause are logged with their stack trace; other service
    // exceptions are returned without logging.
    if( ex instanceof InternalException && ex.getCause() != null) {
      LOGGER.error(message, ex.getCause());
    }
    error.put("message", message);
    String json = root.toString();
    Response.ResponseBuilder builder = Response.status(ex.httpStatus);
    Response ret = builder.entity(json).type("application/json").build();
    return ret;
  }
  
}
