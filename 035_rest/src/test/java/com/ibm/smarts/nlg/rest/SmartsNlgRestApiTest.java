/*
 * Calls SmartsNlgRestApi.handleRequest directly with JSON holding a template and its args, and
 * checks the status and the "result" text of the response entity.
 */
package com.ibm.smarts.nlg.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ibm.json.java.JSON;
import com.ibm.json.java.JSONObject;

import javax.ws.rs.core.Response;

import org.junit.jupiter.api.Test;

/**
 * POST /v1/realise as the service answers it.
 */
public class SmartsNlgRestApiTest {

    @Test
    public void realisesTemplateWithArguments() throws Exception {
        // {0} is the two-column list and {1} is "2": #count gives 2, #numberToText turns it into
        // "two", and #plural with "2" makes "columns".
        Response response = new SmartsNlgRestApi().handleRequest(
                "{\"template\": \"Showing #numberToText(#count({0})) #plural({1},column): #list({0}).\","
                        + " \"args\": [[\"Revenue\", \"Profit\"], \"2\"]}");
        assertEquals(200, response.getStatus());
        JSONObject body = (JSONObject) JSON.parse((String) response.getEntity());
        assertEquals("Showing two columns: Revenue and Profit.", body.get("result"));
    }

    @Test
    public void realisesListWithDelimiterAndEndSeparator() throws Exception {
        Response response = new SmartsNlgRestApi().handleRequest(
                "{\"template\": \"#list({0},; , and ).\", \"args\": [[\"Revenue\", \"Profit\", \"Cost\"]]}");
        assertEquals(200, response.getStatus());
        JSONObject body = (JSONObject) JSON.parse((String) response.getEntity());
        assertEquals("Revenue; Profit and Cost.", body.get("result"));
    }

    @Test
    public void templateThatDoesNotParseIsBadRequest() {
        // The #list call is never closed, which gives 400 rather than a partial result.
        Response response = new SmartsNlgRestApi().handleRequest("{\"template\": \"#list({0}\", \"args\": [\"a\"]}");
        assertEquals(400, response.getStatus());
    }
}
