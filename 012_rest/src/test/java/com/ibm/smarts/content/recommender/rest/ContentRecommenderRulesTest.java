/*
 * Builds comparison requests from one template: a Channel by summed Quantity combination under the
 * id "ir". Filters are spliced in either as global filters or on the combination, and cards()
 * reads the resulting cards back. The explain and refusal cases edit
 * ContentRecommenderJobsTest.EXPLAIN_EAST by plain string replacement, so they depend on that
 * constant's exact text. Every call goes through SalesAnalysis.post, which requires HTTP 200, so a
 * rejected request shows up only as the status key in the body.
 */
package com.ibm.smarts.content.recommender.rest;

import static com.ibm.smarts.content.recommender.rest.SalesAnalysis.post;
import static com.ibm.smarts.content.recommender.rest.SalesAnalysis.status;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;

import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

/**
 * The rules the content recommender's jobs rest on: how comparison cards are made, scored and cut,
 * the quartiles explain compares with, and requests that lack what a job needs.
 */
public class ContentRecommenderRulesTest {

    private static final String GOLF = "{\"type\": \"INCLUSION_EXCLUSION\", \"filterId\": \"g1\", \"columnId\": \"Sales.Product_line\","
            + " \"inclusionValues\": [{\"uniqueValue\": \"Golf Equipment\", \"displayValue\": \"Golf Equipment\"}]}";
    /**
     * The %s is the filterId, so a test can pick an id that clashes with GOLF's g1 or one that
     * does not.
     */
    private static final String TOP_CHANNELS = "{\"type\": \"TOP_BOTTOM\", \"filterId\": \"%s\", \"columnId\": \"Sales.Channel\","
            + " \"topBottomType\": \"TOP\", \"method\": \"COUNT\", \"byColumn\": \"Sales.Quantity\", \"domainSize\": 2}";

    /**
     * Both arguments are raw JSON fragments placed inside the arrays: an empty string gives an
     * empty array, and the caller must join several filters with ", ".
     */
    private static String compare(int maxCards, String globalFilters, String filters) {
        return "{\"sourceModuleId\": \"sales\", \"maxCardsPerIR\": " + maxCards + ", \"irContents\": [{\"id\": \"ir\","
                + " \"topicId\": \"Sales.Quantity\", \"combinations\": [{\"columnCombinations\": [{\"id\": \"Sales.Channel\"},"
                + " {\"id\": \"Sales.Quantity\", \"aggregation\": \"SUM\"}], \"filters\": [" + filters + "], \"score\": 1.0}],"
                + " \"globalFilters\": [" + globalFilters + "]}]}";
    }

    /**
     * Cards are keyed under ircontent by the irContents id, which is always "ir" in this template.
     */
    private static JSONArray cards(JSONObject answer) {
        return (JSONArray) ((JSONObject) answer.get("ircontent")).get("ir");
    }

    /**
     * Asserts that there is exactly one filter, so callers also prove that no filter was added
     * beside it.
     */
    private static JSONObject onlyFilter(JSONArray filters) {
        assertEquals(1, filters.size());
        return (JSONObject) filters.get(0);
    }

    @Test
    public void eachFilterIsInvertedOnItsOwnCardAtFullScore() throws Exception {
        JSONArray cards = cards(post("comparison", compare(5, GOLF, String.format(TOP_CHANNELS, "f2"))));
        Set<String> seen = new HashSet<>();
        for (Object o : cards) {
            JSONObject card = (JSONObject) o;
            assertEquals("INVERT_FILTER", card.get("details"));
            assertEquals(1.0, ((Number) card.get("score")).doubleValue());
            JSONObject global = onlyFilter((JSONArray) card.get("globalFilters"));
            JSONObject top = onlyFilter((JSONArray) ((JSONObject) ((JSONArray) card.get("combinations")).get(0)).get("filters"));
            // The key pairs the global filter's invertFlag with the combination filter's
            // direction. The expected set means one card inverts the Golf global filter and keeps
            // TOP, while another flips TOP to BOTTOM and leaves the global filter as it was.
            // Identical keys would collapse in the set, so the number of cards is not pinned.
            seen.add(global.get("invertFlag") + " " + top.get("topBottomType"));
        }
        // no filter is recommended where the card has one, and Quantity has no comparable measure in sales
        assertEquals(Set.of("true TOP", "false BOTTOM"), seen);

        // a numeric bound is inverted to its complement, which keeps the bound itself
        String below20 = "{\"type\": \"NUMERIC\", \"filterId\": \"n1\", \"columnId\": \"Sales.Quantity\", \"operator\": \"LESS_THAN\", \"value\": \"20\"}";
        JSONObject card = (JSONObject) cards(post("comparison", compare(5, "", below20))).get(0);
        JSONObject inverted = onlyFilter((JSONArray) ((JSONObject) ((JSONArray) card.get("combinations")).get(0)).get("filters"));
        // LESS_THAN 20 is expected to become GREATER_THAN_EQUALS 20, so that 20 itself falls in
        // the inverted side.
        assertEquals("INVERT_FILTER GREATER_THAN_EQUALS", card.get("details") + " " + inverted.get("operator"));
    }

    @Test
    public void withoutFiltersTopAndBottomCardsAreRecommendedUpToTheLimit() throws Exception {
        // With no filters and a limit of 1, exactly one RECOMMEND_FILTER card is expected, scored
        // 0.8 and not 1.0.
        JSONArray cards = cards(post("comparison", compare(1, "", "")));
        assertEquals(1, cards.size());
        JSONObject card = (JSONObject) cards.get(0);
        assertEquals("RECOMMEND_FILTER", card.get("details"));
        assertEquals(0.8, ((Number) card.get("score")).doubleValue());
        JSONObject filter = onlyFilter((JSONArray) ((JSONObject) ((JSONArray) card.get("combinations")).get(0)).get("filters"));
        assertEquals("Sales.Channel", filter.get("columnId"));
        assertEquals("Sales.Quantity", filter.get("byColumn"));
        // Compared with 10L: the parsed JSON integer is expected to come back as a Long.
        assertEquals(10L, filter.get("domainSize"));
    }

    @Test
    public void filterIdsMustBeUnique() throws Exception {
        // Reusing g1 gives the combination filter the same id as GOLF; the request fails with
        // JSON_ERROR_IN_INPUT in a 200 response.
        String twice = String.format(TOP_CHANNELS, "g1");
        assertEquals("JSON_ERROR_IN_INPUT", status(post("comparison", compare(5, "", GOLF + ", " + twice))));
    }

    @Test
    public void explainComparesWithTheQuartileOnTheOtherSide() throws Exception {
        // HIGH occurs only in the qualifier, so this replacement changes nothing else.
        String low = ContentRecommenderJobsTest.EXPLAIN_EAST.replace("HIGH", "LOW");
        // the top quartile of regions by revenue is East itself: nothing to compare with
        assertEquals("ERROR", status(post("explain", low)));
        // Replaces both the uniqueValue and the displayValue of the member.
        JSONObject south = post("explain", low.replace("East", "South"));
        JSONObject explanation = (JSONObject) ((JSONArray) south.get("irExplanations")).get(0);
        JSONObject quartile = (JSONObject) ((JSONArray) explanation.get("explanationItems")).get(1);
        JSONObject filter = onlyFilter((JSONArray) quartile.get("filters"));
        assertEquals("East", ((JSONObject) ((JSONArray) filter.get("inclusionValues")).get(0)).get("uniqueValue"));
        // three product lines make quartiles of no member
        String productLine = ContentRecommenderJobsTest.EXPLAIN_EAST.replace("Sales.Region", "Sales.Product_line").replace("East", "Golf Equipment");
        // Switches both the column and the member; with three product lines, no quartile holds a
        // member, so explain fails.
        assertEquals("ERROR", status(post("explain", productLine)));
    }

    @Test
    public void requestsWithoutTargetGoalOrModuleAreRefused() throws Exception {
        String explain = ContentRecommenderJobsTest.EXPLAIN_EAST;
        // Each replacement removes one field together with its trailing comma, so the JSON stays
        // valid.
        assertEquals("TARGET_COLUMN_MISSING", status(post("explain", explain.replace("\"targetColumnId\": \"Sales.Revenue\",", ""))));
        assertEquals("QUERYABLE_ASSETID_MISSING", status(post("explain", explain.replace("\"sourceModuleId\": \"sales\",", ""))));
        assertEquals("SMARTS_MODULE_NOT_FOUND", status(post("explain", explain.replace("\"sales\"", "\"nosuchmodule\""))));
        assertEquals("PRESCRIPTION_GOAL_MISSING", status(post("prescribe", "{\"sourceModuleId\": \"sales\", \"targetColumnId\": \"Sales.Revenue\"}")));
        // The goal is present, but without a target column the request is refused before the goal
        // is used.
        assertEquals("TARGET_COLUMN_MISSING", status(post("prescribe", "{\"sourceModuleId\": \"sales\", \"goal\": {\"metricType\": \"INCREASE\"}}")));
    }
}
