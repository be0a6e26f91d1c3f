/*
 * Starts the explore service and the services it calls through ServiceHarness, then sends it real
 * HTTP requests and checks the JSON answers against the sample module sales. Each test goes
 * through call, which checks the status and parses the body. The relationship, visualization and
 * annotation endpoints are checked for results and for how query flags change them. Some tests
 * call the other services directly and compare their answers with what explore returns. All tests
 * share the services started once in start().
 */
package com.ibm.smarts.explore.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ibm.smarts.ca.core.rest.server.ServiceHarness;
import com.ibm.smarts.ca.rest.SalesAnalysis;

import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The explore service (S4) started from its web.xml beside the host stand-in, Smarts-CA (which
 * analyses the sample module sales once), insights (S5) and the visualization recommender (S8); each
 * job answers with the columns of sales.
 */
public class ExploreServiceTest {

    /**
     * Shared mapper used to parse every response body.
     */
    private static final ObjectMapper JSON = new ObjectMapper();
    /**
     * The eight column ids of sales; any column a recommendation names must be one of these.
     */
    private static final List<String> SALES = Arrays.asList("Sales.Order_number", "Sales.Order_date", "Sales.Region",
            "Sales.Product_line", "Sales.Channel", "Sales.Quantity", "Sales.Unit_cost", "Sales.Revenue");

    /**
     * Base URL of the explore service, ending in "/v1/" so endpoint names can be appended as they
     * are.
     */
    private static String explore;

    @BeforeAll
    public static void start() throws Exception {
        // The host must have analysed sales before any service asks it about the module.
        SalesAnalysis.analysed();
        ServiceHarness.start("029_rest");
        ServiceHarness.start("068_rest");
        // The harness returns the base address of the service it starts.
        explore = ServiceHarness.start("027_rest") + "/v1/";
    }

    private static JsonNode call(int status, String method, String pathOrUrl, String json) throws Exception {
        // A path starting with "/" is sent as it is, which is how the tests reach the other
        // services, e.g. /bi/v1/smarts/insights/...; anything else is put after the explore base.
        // The status assertion shows the body when it fails.
        HttpResponse<String> response = ServiceHarness.send(method, pathOrUrl.startsWith("/") ? pathOrUrl : explore + pathOrUrl, json);
        assertEquals(status, response.statusCode(), response.body());
        return JSON.readTree(response.body());
    }

    private static JsonNode relationship(int status, String target, String query) throws Exception {
        // The query string is appended to the endpoint name, e.g. "relationship?frf=false"; the
        // body always names module sales.
        return call(status, "POST", "relationship" + query, "{\"moduleId\":\"sales\",\"targetFieldIDForExpression\":\"" + target + "\"}");
    }

    private static List<String> strings(JsonNode array) {
        List<String> values = new ArrayList<>();
        array.forEach(v -> values.add(v.asText()));
        return values;
    }

    /** Group id → its members' ids, of every grouping. */
    private static Set<String> groups(JsonNode groupings) {
        // Sorted sets make the result independent of grouping and member order; each entry is the
        // group id followed by its sorted members, e.g. "concept_Date[Sales.Order_date]".
        Set<String> groups = new TreeSet<>();
        groupings.forEach(g -> g.path("groups").forEach(group -> {
            Set<String> members = new TreeSet<>();
            // Members come either as objects with an id or as plain strings.
            group.path("members").forEach(m -> members.add(m.isObject() ? m.path("id").asText() : m.asText()));
            // The group id is read from "id", falling back to "groupId".
            groups.add(group.path("id").asText(group.path("groupId").asText()) + members);
        }));
        return groups;
    }

    /** Chart type and columns of each recommendation. */
    private static List<String> charts(JsonNode answer) {
        List<String> charts = new ArrayList<>();
        // Each entry is the chart type followed by every "id" value found under the
        // recommendation's columns.
        answer.path("recommendations").forEach(r -> charts.add(r.path("chartType").asText() + r.path("columns").findValues("id")));
        return charts;
    }

    @Test
    public void pingAnswersPong() throws Exception {
        assertEquals("OK", call(200, "GET", "ping", null).path("pong").asText());
    }

    @Test
    public void relationshipsOfRevenueLinkItsInfluencersByStrength() throws Exception {
        JsonNode answer = relationship(200, "Sales.Revenue", "?includeSmartsExploreSpec=true");
        assertEquals("Smarts-IFR-20", answer.path("status").path("statusCode").asText());
        // the host's related fields of Revenue, strongest first (Region, Channel and the date explain none of it)
        List<String> candidates = strings(answer.path("exploreSpec").path("candidates"));
        assertEquals(Arrays.asList("Sales.Revenue", "Sales.Product_line", "Sales.Unit_cost", "Sales.Quantity"), candidates);
        assertEquals("Sales", answer.path("nodesDataset").path("datasetId").asText());
        JsonNode pairs = answer.path("relationshipStrength").path("predictStatus").path("results");
        // Four candidates give 4 * 3 / 2 = 6 unordered pairs, so every pair is expected.
        assertEquals(6, pairs.size());
        for (int i = 0; i < pairs.size(); i++) {
            assertTrue(candidates.contains(pairs.get(i).path("fromId").asText()) && candidates.contains(pairs.get(i).path("toId").asText()));
            // Strengths must never rise from one pair to the next.
            assertTrue(i == 0 || pairs.get(i - 1).path("strength").asDouble() >= pairs.get(i).path("strength").asDouble());
        }
        assertEquals("Sales.Product_line Sales.Unit_cost", pairs.get(0).path("fromId").asText() + " " + pairs.get(0).path("toId").asText());

        // without frf the influencers come from insights, which also finds Region
        JsonNode insights = relationship(200, "Sales.Revenue", "?frf=false&includeSmartsExploreSpec=true");
        // Compared as sets since the order of the insights candidates is not asserted.
        assertEquals(new HashSet<>(Arrays.asList("Sales.Revenue", "Sales.Product_line", "Sales.Quantity", "Sales.Region", "Sales.Unit_cost")),
                new HashSet<>(strings(insights.path("exploreSpec").path("candidates"))));
    }

    @Test
    public void relatedVisualizationsPutTheRecommendersFirstTwoChartsBeforeTheRelatedOnes() throws Exception {
        String request = "{\"sourceModuleId\":\"sales\",\"numResults\":4,\"columns\":[{\"id\":[\"Sales.Revenue\"]},{\"id\":[\"Sales.Region\"]}]}";
        JsonNode answer = call(200, "POST", "related-visualizations", request);
        assertEquals(0, answer.path("smartsStatus").asInt(), answer.toString());
        // The expected list is the recommender's first two charts followed by all charts of the
        // related visualizations that insights gives for the same request.
        List<String> expected = new ArrayList<>(charts(call(200, "POST", "/bi/v1/smarts/visualization-recommender/recommend", request)).subList(0, 2));
        expected.addAll(charts(call(200, "POST", "/bi/v1/smarts/insights/related-visualizations", request)));
        // Six in all means insights contributes four charts.
        assertEquals(6, expected.size());
        assertEquals(expected, charts(answer));
        answer.path("recommendations").forEach(r -> r.path("columns").findValues("id").forEach(ids -> ids.forEach(
                id -> assertTrue(SALES.contains(id.asText()), id.asText()))));
    }

    @Test
    public void annotationMarksTheMembersWithTheMostAndFewestRows() throws Exception {
        // Two members each of Product_line and Channel are sent, and Revenue with no members.
        JsonNode annotations = call(200, "POST", "annotation", "{\"moduleId\":\"sales\",\"dataset\":[{\"datasetId\":\"d1\",\"dataItems\":["
                + "{\"itemClass\":{\"h\":[{\"u\":\"Sales.Product_line\"}]},\"items\":[{\"t\":[{\"u\":\"Camping Equipment\"}]},{\"t\":[{\"u\":\"Outdoor Protection\"}]}]},"
                + "{\"itemClass\":{\"h\":[{\"u\":\"Sales.Channel\"}]},\"items\":[{\"t\":[{\"u\":\"Sales.Channel->Web\"}]},{\"t\":[{\"u\":\"Sales.Channel->Phone\"}]}]},"
                + "{\"itemClass\":{\"h\":[{\"u\":\"Sales.Revenue\"}]},\"items\":[]}]}]}").path("annotations");
        List<String> found = new ArrayList<>();
        annotations.forEach(a -> found.add(a.path("itemId").asText() + ": " + a.path("most").path("u").asText() + " "
                + a.path("most").path("rows").asInt() + ", " + a.path("fewest").path("u").asText() + " " + a.path("fewest").path("rows").asInt()));
        // One annotation per column with members; Revenue, which has none, gets no annotation.
        assertEquals(Arrays.asList("Sales.Product_line: Camping Equipment 14, Outdoor Protection 13",
                "Sales.Channel: Sales.Channel->Web 14, Sales.Channel->Phone 13"), found);
        // a body that does not parse is a client error, as a relationship request's is
        assertEquals("Smarts-IFR-47", call(400, "POST", "annotation", "{\"moduleId\":\"sales\",\"dataset\":[").path("status").path("statusCode").asText());
    }

    /** Order date has no influencers: S4 builds the graph itself, the target alone in each of its concepts' groups. */
    @Test
    public void conceptGroupsLeaveOutHiddenConceptsAndOnLowestConceptTheAncestors() throws Exception {
        // Without query flags the groupings are flattened into one.
        JsonNode groupings = relationship(200, "Sales.Order_date", "").path("nodesDataset").path("groupings");
        // Order is an Entity, which smarts.explore.rest.hiddenConcepts hides by default
        assertEquals(new TreeSet<>(Arrays.asList("concept_Date[Sales.Order_date]", "concept_Order[Sales.Order_date]",
                "concept_Temporal[Sales.Order_date]")), groups(groupings));
        // The first member of the first group is the target itself, as a focusField with
        // confidence 1.0.
        JsonNode group = groupings.path(0).path("groups").path(0);
        assertEquals("concept focusField 1.0", group.path("groupType").asText() + " " + group.path("members").path(0).path("type").asText()
                + " " + group.path("members").path(0).path("confidence").asDouble());

        // With lowestConcept the Temporal group is no longer expected.
        assertEquals(new TreeSet<>(Arrays.asList("concept_Date[Sales.Order_date]", "concept_Order[Sales.Order_date]")),
                groups(relationship(200, "Sales.Order_date", "?lowestConcept=true").path("nodesDataset").path("groupings")));
    }

    @Test
    public void flattenMergesTheGroupingsAndWithoutGroupingNodesEachFieldStandsAlone() throws Exception {
        JsonNode grouped = relationship(200, "Sales.Revenue", "?flatten=false&includeSmartsExploreSpec=true").path("exploreSpec").path("groupings");
        // With flatten=false the groups stay under a single grouping named concepts.
        assertEquals(1, grouped.size());
        assertEquals("concepts", grouped.path(0).path("id").asText());
        assertTrue(groups(grouped).contains("concept_Measure[Sales.Quantity, Sales.Revenue, Sales.Unit_cost]"), grouped.toString());
        assertFalse(groups(grouped).stream().anyMatch(g -> g.startsWith("concept_Entity")));

        JsonNode flat = relationship(200, "Sales.Revenue", "?includeSmartsExploreSpec=true").path("exploreSpec").path("groupings");
        assertEquals("all", flat.path(0).path("id").asText());
        // Flattening renames the grouping to all but keeps exactly the same groups.
        assertEquals(groups(grouped), groups(flat));

        JsonNode single = relationship(200, "Sales.Revenue", "?groupingNodes=false&includeSmartsExploreSpec=true").path("exploreSpec").path("groupings");
        // With groupingNodes=false each candidate field forms its own group, with an id of "none_"
        // and the field id.
        assertEquals(new TreeSet<>(Arrays.asList("none_Sales.Product_line[Sales.Product_line]", "none_Sales.Quantity[Sales.Quantity]",
                "none_Sales.Revenue[Sales.Revenue]", "none_Sales.Unit_cost[Sales.Unit_cost]")), groups(single));
    }

    @Test
    public void aTargetOrModuleThatIsNotThereIsAnError() throws Exception {
        // the host finds no field Profit in sales: its error is S4's
        assertEquals("PREDICT-404", relationship(500, "Sales.Profit", "").path("status").path("statusCode").asText());
        // With frf=false an unknown module is reported by explore itself as a client error.
        assertEquals("Smarts-IFR-48", call(400, "POST", "relationship?frf=false", "{\"moduleId\":\"nosuch\",\"targetFieldIDForExpression\":\"Sales.Revenue\"}")
                .path("status").path("statusCode").asText());
        assertEquals("Smarts-IFR-47", call(400, "POST", "relationship", "{").path("status").path("statusCode").asText());
        // the annotation request goes on to the host with its status; the host knows no module nosuch
        call(404, "POST", "annotation", "{\"moduleId\":\"nosuch\",\"dataset\":[]}");
    }
}
