/*
 * Starts the NLG service from 035_rest and posts a realise request through the host route; #list
 * over two values joins them with "and".
 */
package com.ibm.smarts.nlg.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ibm.json.java.JSONObject;
import com.ibm.smarts.ca.core.rest.server.ServiceHarness;

import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;

/**
 * The NLG service started from its web.xml, reached through the host's route /bi/v1/smarts/nlg.
 */
public class RealiseThroughHostTest {

    @Test
    public void hostRoutesRealiseToTheService() throws Exception {
        ServiceHarness.start("035_rest");
        // The path is relative, so ServiceHarness sends it to the host and not to the service's
        // own base.
        HttpResponse<String> response = ServiceHarness.send("POST", "/bi/v1/smarts/nlg/realise",
                "{\"template\": \"Showing #list({0}).\", \"args\": [[\"Revenue\", \"Profit\"]]}");
        assertEquals(200, response.statusCode());
        assertEquals("Showing Revenue and Profit.", JSONObject.parse(response.body()).get("result"));
    }
}
