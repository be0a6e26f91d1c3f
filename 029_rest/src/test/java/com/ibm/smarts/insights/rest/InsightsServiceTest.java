/*
 * Analyses the sales sample and starts the service harness once for the whole class. Every test
 * sends its request through ServiceHarness to a path under ROUTE. The call helper asserts the
 * expected HTTP status, with the body as the failure message, and parses the body as JSON. Small
 * helpers reduce JSON arrays to lists of strings for comparison, or assert that an array is sorted
 * by a score. The tests then check the exact ordered results that each endpoint computes from the
 * analysed data, along with the status codes it gives for bad input.
 */
package com.ibm.smarts.insights.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ibm.smarts.ca.core.rest.server.ServiceHarness;
import com.ibm.smarts.ca.rest.SalesAnalysis;

import java.net.URLEncoder;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The insights service (S5) started from its web.xml beside the host stand-in and Smarts-CA, which
 * analyses the sample module sales once; each job is asked through the host's route
 * /bi/v1/smarts/insights, as the host's clients reach it, and answers with the columns and values of
 * sales.
 */
public class InsightsServiceTest {

    /**
     * A single mapper, used only to read response bodies into trees.
     */
    private static final ObjectMapper JSON = new ObjectMapper();
    /**
     * The route ends with a slash, so paths passed to call start without one.
     */
    private static final String ROUTE = "/bi/v1/smarts/insights/";

    @BeforeAll
    public static void start() throws Exception {
        // Both run once before any test; SalesAnalysis.analysed comes first, then the harness
        // start.
        SalesAnalysis.analysed();
        ServiceHarness.start("029_rest");
    }

    /**
     * The first argument is the expected HTTP status, and a mismatch fails with the response body
     * as its message. An empty body returns null instead of a tree.
     */
    private static JsonNode call(int status, String method, String path, String json) throws Exception {
        HttpResponse<String> response = ServiceHarness.send(method, ROUTE + path, json);
        assertEquals(status, response.statusCode(), response.body());
        return response.body().isEmpty() ? null : JSON.readTree(response.body());
    }

    /**
     * Encodes a query value in UTF-8, turning spaces into '+', so "revenue by region" is sent as
     * "revenue+by+region".
     */
    private static String q(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }

    /** The values of one field of each element of an array. */
    private static List<String> each(JsonNode array, String field) {
        List<String> values = new ArrayList<>();
        // path never returns null, so an element without the field adds an empty string rather
        // than failing.
        array.forEach(e -> values.add(e.path(field).asText()));
        return values;
    }

    /** Column ids that matched entities name, in order, from a semantic search result. */
    private static List<String> matchedColumns(JsonNode result) {
        List<String> columns = new ArrayList<>();
        // Pairs each entity's covered text with the idForExpression of its first matched feature,
        // for example "revenue=Sales.Revenue". An entity with no features yields "text=".
        result.path("matchedEntity").forEach(e -> columns.add(e.path("coveredText").asText() + "="
                + e.path("matchedFeatures").path(0).path("feature").path("idForExpression").asText()));
        return columns;
    }

    /**
     * Each element is compared with the one before it, so ties pass, and arrays of zero or one
     * element pass trivially.
     */
    private static void assertRanked(JsonNode records, String score) {
        for (int i = 1; i < records.size(); i++) {
            assertTrue(records.get(i - 1).path(score).asDouble() >= records.get(i).path(score).asDouble(), records.toString());
        }
    }

    @Test
    public void pingAnswersPong() throws Exception {
        // The reply is an object whose pong field holds "OK".
        assertEquals("OK", call(200, "GET", "ping", null).path("pong").asText());
    }

    @Test
    public void influencersOfRevenueAreTheFieldsCorrelatedWithIt() throws Exception {
        // The recommendation sits under the "recommendation" field of the reply.
        JsonNode rec = call(200, "POST", "influencers", "{\"moduleId\":\"sales\",\"targetFieldIDForExpression\":\"Sales.Revenue\"}")
                .path("recommendation");
        assertEquals("INFLUENCER", rec.path("type").asText());
        // Channel's correlation with Revenue (eta 0.02) is under the lower limit; identifiers, dates
        // and the target itself are never influencers; equal confidences rank by field id
        assertEquals(Arrays.asList("Sales.Product_line", "Sales.Quantity", "Sales.Region", "Sales.Unit_cost"),
                each(rec.path("recommendedFields"), "fieldIDForExpression"));
        // The fields must also be ordered by non-increasing confidence.
        assertRanked(rec.path("recommendedFields"), "confidence");

        // numResults caps the answer: of the four influencers above, only two come back.
        JsonNode two = call(200, "POST", "influencers",
                "{\"moduleId\":\"sales\",\"targetFieldIDForExpression\":\"Sales.Revenue\",\"numResults\":2}");
        assertEquals(2, two.path("recommendation").path("recommendedFields").size());
    }

    @Test
    public void interestingFieldsAreTheMeasuresScoredByTheirCorrelations() throws Exception {
        // Only the module id is sent; there is no target field for this endpoint.
        JsonNode rec = call(200, "POST", "interesting-fields", "{\"moduleId\":\"sales\"}").path("recommendation");
        assertEquals("INTERESTING", rec.path("type").asText());
        // Quantity is correlated with most of the other columns, Unit_cost with the fewest
        assertEquals(Arrays.asList("Sales.Quantity", "Sales.Revenue", "Sales.Unit_cost"),
                each(rec.path("recommendedFields"), "fieldIDForExpression"));
        assertRanked(rec.path("recommendedFields"), "confidence");
    }

    @Test
    public void potentialTargetsAreTheInterestingFields() throws Exception {
        // With numResults 1, only Quantity comes back, which is also the top interesting field.
        JsonNode rec = call(200, "POST", "potential-targets", "{\"moduleId\":\"sales\",\"numResults\":1}").path("recommendation");
        assertEquals("TARGET", rec.path("type").asText());
        assertEquals(Arrays.asList("Sales.Quantity"), each(rec.path("recommendedFields"), "fieldIDForExpression"));
    }

    @Test
    public void weightedKeywordsAreTheWordsOfTheColumnNames() throws Exception {
        // Keywords come back in lower case. containsAll lets other keywords appear as well, but
        // the array must still be ranked by weight.
        JsonNode keywords = call(200, "GET", "weighted-keywords?moduleId=sales", null).path("weightedKeywords");
        assertTrue(each(keywords, "keyword").containsAll(Arrays.asList("revenue", "region", "product", "channel")), keywords.toString());
        assertRanked(keywords, "weight");
    }

    @Test
    public void autosuggestListsEveryFieldWithItsLabel() throws Exception {
        // Every field is listed in this exact order, with its label spelled with spaces.
        JsonNode fields = call(200, "GET", "autosuggest/fields?moduleId=sales", null).path("recommendation").path("recommendedFields");
        assertEquals(Arrays.asList("Order number", "Order date", "Region", "Product line", "Channel", "Quantity", "Unit cost", "Revenue"),
                each(fields, "fieldName"));
    }

    @Test
    public void relatedVisualizationsTakeTurnsAroundEachShownColumn() throws Exception {
        // Two shown columns and numResults 4; every recommendation must involve one of the two.
        JsonNode answer = call(200, "POST", "related-visualizations", "{\"sourceModuleId\":\"sales\",\"numResults\":4,"
                + "\"columns\":[{\"id\":[\"Sales.Revenue\"]},{\"id\":[\"Sales.Region\"]}]}");
        // smartsStatus is compared as a number; 0 is the value expected for a successful answer.
        assertEquals(0, answer.path("smartsStatus").asInt(), answer.toString());
        JsonNode recs = answer.path("recommendations");
        assertEquals(4, recs.size());
        Set<Set<String>> columnSets = new HashSet<>();
        for (JsonNode rec : recs) {
            Set<String> columns = new HashSet<>();
            // Collects every id of every column in the recommendation, so the set ignores column
            // order.
            rec.path("columns").forEach(c -> c.path("id").forEach(id -> columns.add(id.asText())));
            assertTrue(columns.contains("Sales.Revenue") || columns.contains("Sales.Region"), rec.toString());
            // Set.add returns false for a set already present, so two recommendations over the
            // same columns fail here.
            assertTrue(columnSets.add(columns), "a column set comes twice: " + recs);
            assertFalse(rec.path("title").asText().isEmpty());
        }
    }

    @Test
    public void relatedColumnsOfRevenueAreScoredByTheirRelation() throws Exception {
        JsonNode answer = call(200, "POST", "related-columns", "{\"sourceModuleId\":\"sales\",\"columns\":[\"Sales.Revenue\"],\"numResults\":3}");
        JsonNode recs = answer.path("recommendations");
        List<String> columns = new ArrayList<>();
        // Reads the first id of the first column of each recommendation.
        recs.forEach(r -> columns.add(r.path("columns").path(0).path("id").path(0).asText()));
        // the two measures correlated with Revenue come before the category
        assertEquals(Arrays.asList("Sales.Quantity", "Sales.Unit_cost", "Sales.Product_line"), columns);
        assertRanked(recs, "score");
    }

    @Test
    public void relatedColumnsAnswerReadsBackAsARelatedColumnsResponse() throws Exception {
        // send is used directly instead of call, so the status is not checked and the raw body
        // reaches the typed parser.
        String body = ServiceHarness.send("POST", ROUTE + "related-columns",
                "{\"sourceModuleId\":\"sales\",\"columns\":[\"Sales.Revenue\"],\"numResults\":3}").body();
        // fromJSON returns Object, so its result is cast to RelatedColResponse before use.
        Object back = RelatedColResponse.fromJSON(body);
        List<String> columns = new ArrayList<>();
        ((RelatedColResponse) back).getRecommendations().forEach(r -> columns.add(r.getColumns().get(0).getId().get(0) + "=" + r.getScore()));
        List<String> sent = new ArrayList<>();
        // The same "id=score" strings are built from the raw JSON and from the typed object, and
        // the two lists must match in order.
        JSON.readTree(body).path("recommendations").forEach(r -> sent.add(r.path("columns").path(0).path("id").path(0).asText() + "=" + r.path("score").asDouble()));
        assertEquals(sent, columns);
    }

    @Test
    public void semanticSearchFindsTheColumnsAQuestionNames() throws Exception {
        String question = "revenue by region";
        JsonNode get = call(200, "GET", "semantic-search/ner?assetTypes=module&assetRefs=sales&question=" + q(question), null);
        assertEquals(Arrays.asList("revenue=Sales.Revenue", "region=Sales.Region"), matchedColumns(get));
        // The second entity, "region", begins at offset 11: "revenue by " is 7 + 1 + 2 + 1 = 11
        // characters, counting from 0.
        assertEquals(11, get.path("matchedEntity").path(1).path("charOffsetBegin").asInt());

        // The POST form carries the question in a JSON body and assetRefs as an array, and must
        // match the same entities as the GET form.
        JsonNode post = call(200, "POST", "semantic-search/ner", "{\"question\":\"" + question + "\",\"assetRefs\":[\"sales\"]}");
        assertEquals(matchedColumns(get), matchedColumns(post));
    }

    @Test
    public void twoValuesOfOneConceptScoreTheirColumnAsOneValueDoes() throws Exception {
        // inDataValue=true lets the search match data values; each question is appended
        // URL-encoded.
        String search = "semantic-search/ner?assetTypes=module&assetRefs=sales&inDataValue=true&question=";
        // Entity 1 is the one after "revenue", namely "EMEA".
        JsonNode one = call(200, "GET", search + q("revenue in EMEA"), null).path("matchedEntity").path(1);
        JsonNode two = call(200, "GET", search + q("revenue in EMEA and APAC"), null).path("matchedEntity");
        assertEquals("EMEA=Sales.Region", one.path("coveredText").asText() + "=" + one.path("matchedFeatures").path(0).path("feature").path("idForExpression").asText());
        for (JsonNode value : new JsonNode[] { two.path(1), two.path(2) }) {
            // JsonNode.equals compares the score nodes exactly, so both values must score the same
            // as the single value did. The failure message names the value.
            assertEquals(one.path("matchedFeatures").path(0).path("score"), value.path("matchedFeatures").path(0).path("score"), value.path("coveredText").asText());
            assertEquals(one.path("matchedFeatures").path(0).path("confidence"), value.path("matchedFeatures").path(0).path("confidence"));
        }
    }

    @Test
    public void searchWithNluEntitiesMatchesTheColumnEntity() throws Exception {
        // start 0 and end 8 span all eight letters of "quantity".
        String column = "{\"entity\":\"column\",\"start\":0,\"end\":8,\"text\":\"quantity\",\"value\":\"quantity\",\"extractor\":\"ner_crf\"}";
        // The entity JSON is sent URL-encoded as a query parameter.
        JsonNode result = call(200, "GET", "semantic-search/semanticWithNlu?assetRefs=sales&nluEntities=" + q(column), null);
        assertEquals(Arrays.asList("quantity=Sales.Quantity"), matchedColumns(result));
    }

    @Test
    public void similarityClassifierFindsTheColumnsOfDataValues() throws Exception {
        // This endpoint takes smartsModuleId rather than assetRefs.
        JsonNode question = call(200, "GET", "semantic-search/similarity-classifier?smartsModuleId=sales&question="
                + q("revenue of golf equipment in North"), null);
        assertEquals(Arrays.asList("golf equipment=Sales.Product_line", "North=Sales.Region"), matchedColumns(question));
        // The first entity was matched through a data value rather than a column name.
        assertEquals("DATA_VALUE", question.path("matchedEntity").path(0).path("matchedFeatures").path(0).path("matchReason").asText());

        // start 4 and end 9 span the five letters of "Phone".
        String value = "{\"entity\":\"filter\",\"start\":4,\"end\":9,\"text\":\"Phone\",\"value\":\"Phone\",\"extractor\":\"ner_crf\"}";
        JsonNode entities = call(200, "GET", "semantic-search/similarity-classifier/classify?smartsModuleId=sales&nluEntities=" + q(value), null);
        assertEquals(Arrays.asList("Phone=Sales.Channel"), matchedColumns(entities));
    }

    @Test
    public void anomalyAnalysisScoresEachFactorRowAgainstTheOthers() throws Exception {
        JsonNode rows = call(200, "GET", "pda/anomaly/sales?assetType=module&measure=Sales.Revenue&factors=Sales.Region"
                + "&factors=Sales.Product_line", null);
        // One row is expected for each combination of factor values returned for these two
        // factors.
        assertEquals(12, rows.size());
        double sum = 0;
        JsonNode top = rows.get(0);
        for (JsonNode row : rows) {
            // The Z values are summed and must come to zero, within 1e-9 for rounding. The strict
            // greater-than keeps the first row when Z values tie.
            sum += row.path("Z").asDouble();
            top = row.path("Z").asDouble() > top.path("Z").asDouble() ? row : top;
        }
        assertEquals(0, sum, 1e-9);
        // The measure is read as a long, and factor columns are named Factor0 and Factor1 in the
        // order the factors were given.
        assertEquals("East Golf Equipment 18623", top.path("Factor0").asText() + " " + top.path("Factor1").asText() + " "
                + top.path("Measure").asLong());

        // Two measures and a single factor, sent without assetType; the rows come back in region
        // order.
        JsonNode two = call(200, "GET", "pda/anomaly/sales?measure=Sales.Revenue&measure=Sales.Quantity&factors=Sales.Region", null);
        assertEquals(Arrays.asList("North", "South", "East", "West"), each(two, "Factor0"));
        // Every row must have a positive ZMeasure.
        two.forEach(row -> assertTrue(row.path("ZMeasure").asDouble() > 0, row.toString()));
    }

    @Test
    public void anomalyAnalysisPicksThePlantedOutlierOrder() throws Exception {
        // order 1019 sells 32 golf units for 9761, far above every other order
        JsonNode rows = call(200, "GET", "pda/anomaly/sales?measure=Sales.Revenue&factors=Sales.Order_number", null);
        // 40 rows, one per order number.
        assertEquals(40, rows.size());
        List<String> outliers = new ArrayList<>();
        rows.forEach(r -> {
            // A Z beyond 3 in either direction counts as an outlier in this test.
            if (Math.abs(r.path("Z").asDouble()) > 3) {
                outliers.add(r.path("Factor0").asText());
            }
        });
        assertEquals(Arrays.asList("1019"), outliers);
    }

    @Test
    public void requestsWithoutAModuleOrWithBadInputAreRejected() throws Exception {
        // A request with no moduleId is rejected with HTTP 400 and a status code in the body.
        assertEquals("Smarts-IFR-45", call(400, "POST", "influencers", "{\"targetFieldIDForExpression\":\"Sales.Revenue\"}")
                .path("status").path("statusCode").asText());
        // An unknown module id and an unparseable body ("{") each get their own status code.
        assertEquals("Smarts-IFR-48", call(400, "POST", "interesting-fields", "{\"moduleId\":\"nosuch\"}")
                .path("status").path("statusCode").asText());
        assertEquals("Smarts-IFR-47", call(400, "POST", "potential-targets", "{").path("status").path("statusCode").asText());
        // weighted-keywords without a moduleId, and nluEntities that is not JSON, both get HTTP
        // 400.
        call(400, "GET", "weighted-keywords", null);
        call(400, "GET", "semantic-search/similarity-classifier/classify?smartsModuleId=sales&nluEntities=North", null);
        // related-columns without a sourceModuleId still answers 200, and reports the problem as
        // smartsStatus 7.
        assertEquals(7, call(200, "POST", "related-columns", "{\"columns\":[\"Sales.Revenue\"]}").path("smartsStatus").asInt());
        // no question: nothing to search, an empty result
        assertEquals(0, call(200, "GET", "semantic-search/ner?assetRefs=sales", null).path("matchedEntity").size());
    }
}
