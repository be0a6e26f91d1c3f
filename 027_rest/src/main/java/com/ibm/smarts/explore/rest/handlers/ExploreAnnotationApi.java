/*
 * Exposes a POST endpoint at the annotation path that returns JSON and passes the raw request body
 * to ExploreAnnotationApiImpl through the inherited handleRest wrapper.
 */
package com.ibm.smarts.explore.rest.handlers;

import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("annotation")
public class ExploreAnnotationApi extends ExploreBaseRestApi {

    public ExploreAnnotationApi() {
        setUpContext();
    }

    @POST
    @Produces(MediaType.APPLICATION_JSON)
    public Response getAnnotation(String request) {
        // Each request gets a new implementation instance built around the inherited system field.
        return handleRest(
                context -> new ExploreAnnotationApiImpl(system).getAnnotation(context, request));
    }

}
