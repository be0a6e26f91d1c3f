/*
 * Calls the system handlers over HTTP through ServiceHarness. The semantic test makes sure the
 * sales module is analysed first and uses the returned path as the prefix for the Smarts-CA
 * routes. The ping test starts 006_ca and checks three routes for the same pong answer.
 */
package com.ibm.smarts.system.rest.handlers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.json.java.JSONObject;
import com.ibm.smarts.ca.core.rest.server.ServiceHarness;
import com.ibm.smarts.ca.rest.SalesAnalysis;
import com.ibm.smarts.schema.SemanticSearchResult;
import com.ibm.smarts.schema.util.JAXBHelper;

import java.net.http.HttpResponse;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * The system handlers as Smarts-CA serves them: the semantic search of a question over an analysed
 * module and the pings.
 */
public class SystemApiTest {

    @Test
    public void aQuestionIsAnsweredWithTheColumnsOfTheSampleModule() throws Exception {
        // The string returned here is the base that every semantic route below is built on.
        String s1 = SalesAnalysis.analysed();
        // GET and POST must both give the same set of columns; in each case the query is in the
        // URL and the body is null.
        for (String method : new String[] { "GET", "POST" }) {
            HttpResponse<String> response = ServiceHarness.send(method,
                    s1 + "/v1/smarts/semantic?question=show%20revenue%20by%20region&smartsModuleRef=sales", null);
            assertEquals(200, response.statusCode(), response.body());
            SemanticSearchResult result = JAXBHelper.unmarshalFromJSON(SemanticSearchResult.class, response.body());
            // Collects the expression ids of the matched features of every matched entity into a
            // set, so duplicates and order do not matter; "show revenue by region" must match
            // exactly Revenue and Region.
            Set<String> columns = result.getMatchedEntity().stream().flatMap(e -> e.getMatchedFeatures().stream())
                    .map(f -> f.getFeature().getIdForExpression()).collect(Collectors.toSet());
            assertEquals(Set.of("Sales.Revenue", "Sales.Region"), columns, method);
        }
        // An empty question is rejected with 400.
        assertEquals(400, ServiceHarness.send("GET", s1 + "/v1/smarts/semantic?question=&smartsModuleRef=sales", null).statusCode());
    }

    @Test
    public void theThreePingsAnswerPong() throws Exception {
        String s1 = ServiceHarness.start("006_ca");
        // The third route is a host path with no s1 prefix, yet it must give the same pong answer.
        for (String ping : new String[] { s1 + "/v1/ping", s1 + "/v1/system/ping", "/bi/v1/smarts/system/module" }) {
            HttpResponse<String> response = ServiceHarness.send("GET", ping, null);
            assertEquals(200, response.statusCode(), ping);
            assertEquals("OK", JSONObject.parse(response.body()).get("pong"), ping);
            // The system field must begin with "[SmartsSystem".
            assertTrue(((String) JSONObject.parse(response.body()).get("system")).startsWith("[SmartsSystem"), ping);
        }
    }
}
