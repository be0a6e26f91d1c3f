/*
 * Drives the content recommender over HTTP and checks the JSON answers it gives. Each call goes
 * through SalesAnalysis.post, which starts the services once and fails unless the response is 200.
 * The test then walks the parsed answer by chains of casts and asserts on the status key and on
 * chosen fields. The explain and prescribe bodies are package-level constants so that
 * ContentRecommenderRulesTest can build variants of them by string replacement. PRESCRIBE_SOUTH is
 * a format string whose single %s takes the metric type.
 */
package com.ibm.smarts.content.recommender.rest;

import static com.ibm.smarts.content.recommender.rest.SalesAnalysis.post;
import static com.ibm.smarts.content.recommender.rest.SalesAnalysis.status;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.smarts.ca.core.rest.server.ServiceHarness;

import java.net.http.HttpResponse;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

/**
 * The content recommender's jobs on the sample module sales as S1 analysed it: comparison cards,
 * explain, prescribe and ping.
 */
public class ContentRecommenderJobsTest {

    /** Region East against the region of lowest revenue (South) on the measures that drive revenue. */
    static final String EXPLAIN_EAST = "{\"sourceModuleId\": \"sales\", \"targetColumnId\": \"Sales.Revenue\", \"qualifier\": \"HIGH\","
            + " \"filters\": [{\"type\": \"INCLUSION_EXCLUSION\", \"filterId\": \"f1\", \"columnId\": \"Sales.Region\","
            + " \"inclusionValues\": [{\"uniqueValue\": \"East\", \"displayValue\": \"East\"}]}]}";

    /** A goal of 10% for South's revenue, to rise or fall by the metric type filled in. */
    static final String PRESCRIBE_SOUTH = "{\"sourceModuleId\": \"sales\", \"targetColumnId\": \"Sales.Revenue\","
            + " \"goal\": {\"metricType\": \"%s\", \"targetValue\": 10, \"targetValueType\": \"PERCENT\"},"
            + " \"filters\": [{\"type\": \"INCLUSION_EXCLUSION\", \"filterId\": \"f1\", \"columnId\": \"Sales.Region\","
            + " \"filterCondition\": {\"condition\": \"EQUALS\", \"values\": [\"South\"], \"isInclude\": true, \"ignoreCase\": false}}]}";

    @Test
    public void pingAndCorsAnswer() throws Exception {
        // ServiceHarness.send starts only the host, so ready() must run first to start 012_rest
        // and point the content-recommender route at it; post does this itself, but this test
        // calls send directly.
        SalesAnalysis.ready();
        HttpResponse<String> ping = ServiceHarness.send("GET", "/bi/v1/smarts/content-recommender/ping", null);
        assertEquals("OK", JSONObject.parse(ping.body()).get("pong"));
        // A CORS preflight must come back as 204 with the allowed methods listed; orElse(null)
        // turns a missing header into a failed assertion instead of an exception.
        HttpResponse<String> options = ServiceHarness.send("OPTIONS", "/bi/v1/smarts/content-recommender/comparison", null);
        assertEquals(204, options.statusCode());
        assertEquals("GET, POST, PUT, DELETE, OPTIONS, HEAD", options.headers().firstValue("Access-Control-Allow-Methods").orElse(null));
    }

    @Test
    public void comparisonInvertsTheCardsFilter() throws Exception {
        // A single combination filtered on Golf Equipment, with room for up to 4 cards, is
        // expected to produce exactly one card.
        JSONObject answer = post("comparison", "{\"sourceModuleId\": \"sales\", \"maxCardsPerIR\": 4, \"irContents\": [{\"id\": \"golf\","
                + " \"topicId\": \"Sales.Revenue\", \"combinations\": [{\"columnCombinations\": [{\"id\": \"Sales.Region\"},"
                + " {\"id\": \"Sales.Revenue\", \"aggregation\": \"SUM\"}], \"filters\": [{\"type\": \"INCLUSION_EXCLUSION\","
                + " \"filterId\": \"f1\", \"columnId\": \"Sales.Product_line\", \"inclusionValues\": [{\"uniqueValue\": \"Golf Equipment\","
                + " \"displayValue\": \"Golf Equipment\"}]}], \"score\": 1.0}], \"globalFilters\": []}]}");
        assertEquals("OK", status(answer));
        JSONArray cards = (JSONArray) ((JSONObject) answer.get("ircontent")).get("golf");
        assertEquals(1, cards.size());
        JSONObject card = (JSONObject) cards.get(0);
        assertEquals("INVERT_FILTER", card.get("details"));
        // Path to the filter: card, then combinations[0], then filters[0].
        JSONObject filter = (JSONObject) ((JSONArray) ((JSONObject) ((JSONArray) card.get("combinations")).get(0)).get("filters")).get(0);
        assertEquals("Sales.Product_line", filter.get("columnId"));
        assertEquals(Boolean.TRUE, filter.get("invertFlag"));
    }

    @Test
    public void explainComparesTheMemberWithTheBottomQuartile() throws Exception {
        JSONObject answer = post("explain", EXPLAIN_EAST);
        assertEquals("OK", status(answer));
        Set<String> explained = new HashSet<>();
        // Each explanation is flattened to "targetField member0 average0 member1 average1" and
        // collected in a set, so the order of irExplanations does not matter. Item 0 holds the
        // requested member and item 1 the member it is compared with.
        for (Object o : (JSONArray) answer.get("irExplanations")) {
            JSONObject explanation = (JSONObject) o;
            explained.add(explanation.get("targetField") + " " + member(explanation, 0) + " " + average(explanation, 0) + " "
                    + member(explanation, 1) + " " + average(explanation, 1));
        }
        // the averages of the sample's rows of East and South
        assertEquals(Set.of("Quantity East 20.9 South 14.8", "Unit cost East 85.92 South 95.33"), explained);
    }

    @Test
    public void prescribeReachesTheGoalByTheKeyDrivers() throws Exception {
        JSONObject answer = post("prescribe", String.format(PRESCRIBE_SOUTH, "INCREASE"));
        assertEquals("OK", status(answer));
        JSONArray prescriptions = (JSONArray) answer.get("prescriptions");
        // The request asks for a PERCENT goal, yet each prescription below is expected to report
        // COUNT as its target value type. The targetColumnId comes back as "Revenue", without the
        // "Sales." prefix.
        assertEquals(3, prescriptions.size());
        Set<String> changed = new HashSet<>();
        for (Object o : prescriptions) {
            JSONObject prescription = (JSONObject) o;
            assertEquals("Revenue", prescription.get("targetColumnId"));
            assertEquals(Boolean.TRUE, prescription.get("isGoalAchieved"));
            JSONObject metric = (JSONObject) prescription.get("metric");
            assertEquals("INCREASE COUNT", metric.get("metricType") + " " + metric.get("targetValueType"));
            for (Object item : (JSONArray) prescription.get("prescriptionItems")) {
                changed.add((String) ((JSONObject) item).get("columnId"));
            }
        }
        // every key driver of revenue is a feature of the model, not all but the last
        assertEquals(Set.of("Quantity", "Unit cost"), changed);

        // a fall is reported as the decrease of revenue that the prescription computed
        for (Object o : (JSONArray) post("prescribe", String.format(PRESCRIBE_SOUTH, "DECREASE")).get("prescriptions")) {
            // The status of the DECREASE answer is not checked here; only the metric of each
            // prescription is asserted.
            JSONObject metric = (JSONObject) ((JSONObject) o).get("metric");
            assertEquals("DECREASE COUNT", metric.get("metricType") + " " + metric.get("targetValueType"));
        }
    }

    private static JSONObject item(JSONObject explanation, int i) {
        return (JSONObject) ((JSONArray) explanation.get("explanationItems")).get(i);
    }

    /**
     * Assumes the item's first filter is an inclusion filter and returns the uniqueValue of its
     * first inclusion value.
     */
    private static Object member(JSONObject explanation, int i) {
        JSONObject filter = (JSONObject) ((JSONArray) item(explanation, i).get("filters")).get(0);
        return ((JSONObject) ((JSONArray) filter.get("inclusionValues")).get(0)).get("uniqueValue");
    }

    private static double average(JSONObject explanation, int i) {
        // Rounds to two decimals, for example 85.9166 becomes 8591.66, then 8592, then 85.92. The
        // set above holds the double's string form, so 20.9 prints as "20.9", not "20.90".
        double value = ((Number) ((JSONObject) item(explanation, i).get("value")).get("doubleValue")).doubleValue();
        return Math.round(value * 100) / 100.0;
    }
}
