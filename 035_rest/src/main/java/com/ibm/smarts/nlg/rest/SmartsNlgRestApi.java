/*
 * Serves POST /realise. It parses the JSON body, takes a string template and an args list from it,
 * realises the template and returns {"result": ...} as indented JSON. handleRequest drives this
 * flow, and getTemplate and getArgs return null for any input shape they reject, which
 * handleRequest turns into 400. A template parse error also gives 400, with the parser message,
 * while an IOException after parsing gives 500.
 */
package com.ibm.smarts.nlg.rest;

import com.ibm.json.java.JSON;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONArtifact;
import com.ibm.json.java.JSONObject;
import com.ibm.smarts.generated.parser.ParseException;
import com.ibm.smarts.nlg.api.ISmartsNLGRealiser;
import com.ibm.smarts.nlg.api.SmartsNLGFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Path("realise")
public class SmartsNlgRestApi {
    /**
     * One realiser per resource instance, created with the instance and reused by every request
     * that instance handles.
     */
    final ISmartsNLGRealiser realiser = SmartsNLGFactory.createRealiser();
    final Logger log = LoggerFactory.getLogger(SmartsNlgRestApi.class);

    private static final String TEMPLATE = "template";
    private static final String RESULT = "result";
    private static final String ARGS = "args";

    @POST
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    public Response handleRequest(String requestBody) {
        JSONArtifact artifact = null;
        try {
            // Malformed JSON stops here with 400, and both the error and the raw body are logged.
            artifact = JSON.parse(requestBody);
        } catch (IOException e) {
            log.error(e.getMessage());
            if (requestBody != null) {
                log.error(requestBody);
            }
            return Response.status(Response.Status.BAD_REQUEST).build();
        }

        try {
            final String template = getTemplate(artifact);
            final List<List<String>> args = getArgs(artifact);
            // Null from either helper marks an unusable request. An absent args key gives an empty
            // list, not null, so only a present but malformed args value is rejected.
            if (template == null || args == null) {
                if (requestBody != null) {
                    log.error(requestBody);
                }
                return Response.status(Response.Status.BAD_REQUEST).build();
            } else {
                // The whole list of lists is wrapped as the single element of the argument array,
                // so the realiser receives one argument holding all values.
                String result = realiser.realise(template, new Object[] { args });
                final JSONObject object = new JSONObject();
                object.put(RESULT, result);
                final String responseJSON = object.serialize(true);
                return Response.status(Response.Status.OK).entity(responseJSON).build();
            }
        } catch (ParseException e) {
            log.error(e.getMessage());
            return Response.status(Response.Status.BAD_REQUEST).entity(e.getMessage()).build();
        } catch (IOException e) {
            log.error(e.getMessage());
            return Response.status(Response.Status.INTERNAL_SERVER_ERROR).build();
        }
    }

    /**
     * Returns the template value only when the body is a JSON object; a missing key also gives
     * null.
     */
    String getTemplate(JSONArtifact artifact) {
        if ((artifact instanceof JSONObject)) {
            return (String) ((JSONObject) artifact).get(TEMPLATE);
        } else {
            return null;
        }
    }

    /**
     * Turns args into a list of string lists, one inner list per top-level entry. A bare string is
     * wrapped alone, and an array is copied element by element. For example, ["a", ["b","c"]]
     * becomes [[a],[b,c]], while ["a", 5] or a non-array args value gives null.
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    List<List<String>> getArgs(JSONArtifact artifact) {
        if ((artifact instanceof JSONObject)) {
            final List<List<String>> args = new ArrayList<>();
            if (((JSONObject) artifact).get(ARGS) == null) {
                return args;
            }
            if (((JSONObject) artifact).get(ARGS) instanceof JSONArray) {
                final JSONArray topArray = ((JSONArray) ((JSONObject) artifact).get(ARGS));
                for (int i = 0; i < topArray.size(); i++) {
                    final List<String> values = new ArrayList<>();
                    if (topArray.get(i) instanceof String) {
                        values.add((String) topArray.get(i));
                    } else if (topArray.get(i) instanceof JSONArray) {
                        final JSONArray multiValues = (JSONArray) topArray.get(i);
                        for (int j = 0; j < multiValues.size(); j++) {
                            if (multiValues.get(j) instanceof String) {
                                values.add((String) multiValues.get(j));
                            } else {
                                return null;
                            }
                        }
                    } else {
                        return null;
                    }
                    args.add(values);
                }
                return args;
            } else {
                return null;
            }
        } else {
            return null;
        }
    }
}
