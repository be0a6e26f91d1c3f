/*
 * Starts the modeling service over the analysed sample modules and checks its proposal endpoints
 * over HTTP. Setup orders an analysis of the orders module at the base that SalesAnalysis gives,
 * waits for it to finish, and only then starts the modeling service, whose base then prefixes most
 * test URLs. Tests ask for module proposals from an intent, checking the tables and items chosen,
 * and for join proposals, checking the Orders to Customers link; one test goes through the host
 * route instead. Cleanup deletes the orders analysis and waits for it to go, so the analysis is
 * not left for other test classes.
 */
package com.ibm.smarts.modeling.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.smarts.ca.core.rest.server.ServiceHarness;
import com.ibm.smarts.ca.rest.SalesAnalysis;

import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The modeling service started from its web.xml, on the sample modules sales and orders as
 * Smarts-CA analysed them (their columns' features in the host's search service, their smarts
 * modules in its content store).
 */
public class ModelingServiceTest {

    /**
     * Base URL returned by SalesAnalysis.analysed(); the orders analysis is posted, polled and
     * deleted under it.
     */
    private static String s1;
    /**
     * Base URL returned by ServiceHarness.start for the modeling service; the tests build their
     * direct URLs on it.
     */
    private static String s6;

    @BeforeAll
    public static void analyseTheSamplesAndStart() throws Exception {
        s1 = SalesAnalysis.analysed();
        // The POST only queues the analysis, so 202 is expected here and the wait for completion
        // follows separately.
        HttpResponse<String> response = ServiceHarness.send("POST",
                s1 + "/v1/module/orders?moduleUri=/bi/v1/metadata/modules/orders/metadata&type=module", "{}");
        assertEquals(202, response.statusCode(), response.body());
        // Blocks until the progress summary reports the orders analysis done; the service starts
        // after this, so the orders tests find its results.
        SalesAnalysis.awaitDone(s1 + "/v1/module/orders/progressSummary");
        s6 = ServiceHarness.start("033_modeling");
    }

    /** Other test classes find orders not analysed. */
    @AfterAll
    public static void deleteTheOrdersAnalysis() throws Exception {
        ServiceHarness.send("DELETE", s1 + "/v1/module/orders", null);
        // Polls up to 600 times at 100 ms, about a minute, until progressSummary answers 404; if
        // it never does, the loop ends without failing.
        for (int i = 0; i < 600 && ServiceHarness.send("GET", s1 + "/v1/module/orders/progressSummary", null).statusCode() != 404; i++) {
            Thread.sleep(100);
        }
    }

    /**
     * With "revenue by region" and room for two proposals, exactly one comes back, built on the
     * Sales table alone; Smarts-MOD-20 is the completed status code.
     */
    @Test
    public void moduleProposalsForAnIntentHoldTheTableOfItsColumns() throws Exception {
        JSONObject body = get(s6 + "/v1/module/sales/module-proposals?intent=revenue%20by%20region&maxNumberOfProposals=2");
        assertEquals("Smarts-MOD-20", ((JSONObject) body.get("status")).get("statusCode"));
        JSONArray proposals = (JSONArray) body.get("moduleProposals");
        assertEquals(1, proposals.size(), body.toString());
        JSONObject proposal = (JSONObject) proposals.get(0);
        assertEquals("StartingPoint1", proposal.get("identifier"));
        assertEquals(List.of("sales"), proposal.get("use"));
        assertTrue(((String) proposal.get("description")).startsWith("Confidence Score = "));
        assertEquals(List.of("Sales"), tables(proposal));
        assertTrue(items(proposal, 0).containsAll(List.of("Region", "Revenue")), items(proposal, 0).toString());
    }

    /** The route that the conversation service's modeling client takes. */
    @Test
    public void joinProposalsLinkOrdersToCustomersOnTheCustomerId() throws Exception {
        // Uses the host path /bi/v1/smarts/modeling rather than the service base; max=1 is
        // expected to give one relationship.
        JSONObject body = get(ServiceHarness.host()
                + "/bi/v1/smarts/modeling/module/orders/join-proposals?querySubjects=Orders&querySubjects=Customers&max=1");
        JSONArray relationships = (JSONArray) ((JSONObject) ((JSONArray) body.get("moduleProposals")).get(0)).get("relationship");
        assertEquals(1, relationships.size(), body.toString());
        assertJoin((JSONObject) relationships.get(0));
    }

    @Test
    public void ping() throws Exception {
        assertEquals("MODELING SERVICE", get(s6 + "/v1/ping").get("pong"));
    }

    /**
     * An intent picks the tables whose columns it names, best first; over two tables with no
     * relationship the proposal holds both with the join found between them; an intent that names
     * nothing of the module proposes nothing.
     */
    @Test
    public void intentsMatchTablesByTheirColumns() throws Exception {
        // "customer name by city" names only Customers columns, so the first proposal holds that
        // table alone.
        JSONArray customers = proposals("orders", "customer%20name%20by%20city");
        assertEquals(List.of("Customers"), tables((JSONObject) customers.get(0)));

        JSONArray both = proposals("orders", "amount%20by%20city");
        JSONObject proposal = (JSONObject) both.get(0);
        // Amount is an Orders column and city a Customers one; the names are sorted because the
        // proposal's table order is not checked.
        assertEquals(List.of("Customers", "Orders"), tables(proposal).stream().sorted().toList());
        assertJoin((JSONObject) ((JSONArray) proposal.get("relationship")).get(0));

        // "zebra" names nothing in sales, so the array is empty rather than missing.
        assertEquals(0, proposals("sales", "zebra").size());
    }

    /** Joins are proposed between two or more tables of the module; other names are left out. */
    @Test
    public void aJoinNeedsTwoTablesOfTheModule() throws Exception {
        // A single table, or Orders with Suppliers, leaves fewer than two module tables; each
        // gives one empty proposal, "[{}]".
        for (String subjects : new String[] { "querySubjects=Orders", "querySubjects=Orders&querySubjects=Suppliers" }) {
            JSONObject body = get(s6 + "/v1/module/orders/join-proposals?" + subjects);
            assertEquals("[{}]", body.get("moduleProposals").toString(), subjects);
        }
    }

    @Test
    public void aModuleTheHostLacksIsNotFound() throws Exception {
        assertEquals(404, ServiceHarness.send("GET", s6 + "/v1/module/nosuch/module-proposals?intent=revenue", null).statusCode());
    }

    /** Orders (many) to Customers (one), by their customer ids alone, marked as found by the system. */
    private static void assertJoin(JSONObject relationship) {
        // The join may put Orders on either side, so the side whose ref is Orders is picked first.
        JSONObject orders = (JSONObject) ("Orders".equals(((JSONObject) relationship.get("left")).get("ref"))
                ? relationship.get("left") : relationship.get("right"));
        // The reference comparison works because orders is one of the two objects just read from
        // relationship.
        JSONObject customers = (JSONObject) (orders == relationship.get("left") ? relationship.get("right") : relationship.get("left"));
        assertEquals("many", orders.get("maxcard"));
        assertEquals("Customers", customers.get("ref"));
        assertEquals("one", customers.get("maxcard"));
        JSONArray links = (JSONArray) relationship.get("link");
        assertEquals(1, links.size());
        assertEquals("Customer_id", ((JSONObject) links.get(0)).get("leftRef"));
        assertEquals("Customer_id", ((JSONObject) links.get(0)).get("rightRef"));
        // Only the first property is checked.
        assertEquals("SystemDiscovered", ((JSONObject) ((JSONArray) relationship.get("property")).get(0)).get("name"));
    }

    private static JSONArray proposals(String module, String intent) throws Exception {
        // The intent goes into the query string as given, so callers pass it already URL-encoded,
        // as in "amount%20by%20city"; up to three proposals are asked for.
        return (JSONArray) get(s6 + "/v1/module/" + module + "/module-proposals?intent=" + intent + "&maxNumberOfProposals=3").get("moduleProposals");
    }

    private static List<String> tables(JSONObject proposal) {
        List<String> tables = new ArrayList<>();
        ((JSONArray) proposal.get("querySubject")).forEach(qs -> tables.add((String) ((JSONObject) qs).get("identifier")));
        return tables;
    }

    private static List<String> items(JSONObject proposal, int table) {
        List<String> items = new ArrayList<>();
        ((JSONArray) ((JSONObject) ((JSONArray) proposal.get("querySubject")).get(table)).get("item"))
                .forEach(i -> items.add((String) ((JSONObject) ((JSONObject) i).get("queryItem")).get("identifier")));
        return items;
    }

    private static JSONObject get(String url) throws Exception {
        HttpResponse<String> response = ServiceHarness.send("GET", url, null);
        // The body is the failure message, so a non-200 answer shows the server's reply before any
        // parse is tried.
        assertEquals(200, response.statusCode(), response.body());
        return JSONObject.parse(response.body());
    }
}
