/*
 * Answers GET /ping with plain text made by running a fixed template through a newly created
 * realiser, so a reply shows the template engine can parse and realise input. If that template
 * fails to parse, the reply is 400 with the parser message.
 */
package com.ibm.smarts.nlg.rest;

import com.ibm.smarts.generated.parser.ParseException;
import com.ibm.smarts.nlg.api.SmartsNLGFactory;

import java.util.Collections;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("ping")
public class SmartsNlgPingApi {
    @GET
    @Produces(MediaType.TEXT_PLAIN)
    public Response handleRequest() {
        try {
            final String sanityQuery = "#pickRandomly(PONG!,Smarts NLG is running,Good day)";
            // An empty list is passed because the fixed template takes no arguments.
            final String result = SmartsNLGFactory.createRealiser().realise(sanityQuery, Collections.emptyList());
            return Response.status(Response.Status.OK).entity(result).build();
        } catch (final ParseException e) {
            return Response.status(Response.Status.BAD_REQUEST).entity(e.getMessage()).build();
        }
    }

}
