/*
 * Shared helpers for the explore handlers. They produce the per-request SmartsCaClientManager from
 * a creator stored on the request, and build JSON error responses of the form
 * {"status":{"statusCode","message"}} with HTTP 400 or 500.
 */
package com.ibm.smarts.explore.rest.handlers;

import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ibm.smarts.ca.core.impl.SmartsCaClientManager;
import com.ibm.smarts.core.util.ObjectCreator;
import com.ibm.smarts.core.util.RequestContext;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

public class ExploreApiImpl {

  /**
   * The request attribute is expected to hold an ObjectCreator, which is invoked with the context
   * on every call; the raw cast gives no type check.
   */
  protected SmartsCaClientManager getSmartsCaClientManager(RequestContext context) {
    @SuppressWarnings({ "unchecked", "rawtypes" })
    ObjectCreator<SmartsCaClientManager> clientManagerCreator = (ObjectCreator) context.getRequestAttribute("com.ibm.smarts.rest.clientManager");
    return clientManagerCreator.create(context);
  }

  protected Response buildClientErrorResponse(RecommendationStatus recommendationStatus) {
    return buildErrorResponse(recommendationStatus, Response.Status.BAD_REQUEST);
  }

  protected Response buildServerErrorResponse(RecommendationStatus recommendationStatus) {
    return buildErrorResponse(recommendationStatus, Response.Status.INTERNAL_SERVER_ERROR);
  }

  /**
   * For example, ("E1", "bad", BAD_REQUEST) yields HTTP 400 with body
   * {"status":{"statusCode":"E1","message":"bad"}} and a JSON media type.
   */
  protected Response buildErrorResponse(String statusCode, String message, Response.Status httpStatus) {
    ObjectNode root = JsonNodeFactory.instance.objectNode();
    ObjectNode status = root.putObject("status");
    status.put("statusCode", statusCode);
    status.put("message", message);
    return Response.status(httpStatus).entity(root.toString()).type(MediaType.APPLICATION_JSON).build();
  }

  protected Response buildErrorResponse(RecommendationStatus recommendationStatus, Response.Status httpStatus) {
    return buildErrorResponse(recommendationStatus.getStatusCode(), recommendationStatus.getMessage(), httpStatus);
  }

}
