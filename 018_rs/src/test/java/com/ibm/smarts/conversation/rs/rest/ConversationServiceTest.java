/*
 * Starts the sales analysis and four services through ServiceHarness, then drives the conversation
 * service only over HTTP and checks the JSON actions it answers. Every request goes through call,
 * which asserts the status and parses the body, and say wraps a sentence with the sales context;
 * section and chartColumns dig into the returned action. The base URL in s3 is set once before any
 * test, so the helpers rely on start having run. Tests that change state the other tests share
 * (the orders module, a system property) restore it in a finally block.
 */
package com.ibm.smarts.conversation.rs.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ibm.smarts.ca.core.rest.server.ServiceHarness;
import com.ibm.smarts.ca.rest.SalesAnalysis;

import java.io.OutputStream;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/**
 * The conversation service (S3) started from its web.xml beside the host stand-in, Smarts-CA (which
 * analyses the sample module sales once) and the services its intents reach through the host's
 * routes: insights (S5), the visualization recommender (S8) and the question generator (S7). Each
 * sentence is asked about sales, as a client that has that module open asks.
 */
public class ConversationServiceTest {

    private static final ObjectMapper JSON = new ObjectMapper();
    /**
     * Module id, type and name are all "sales". Every sentence sent with it resolves against that
     * module, which is why the expected column ids start with "Sales.".
     */
    private static final String SALES = "{\"module\":\"sales\",\"type\":\"module\",\"name\":\"sales\"}";
    private static String s3;

    @BeforeAll
    public static void start() throws Exception {
        SalesAnalysis.analysed();
        ServiceHarness.start("029_rest");
        ServiceHarness.start("068_rest");
        ServiceHarness.start("049_rest");
        // The conversation service is started last, and only its base URL is kept, since every
        // request below goes to it.
        s3 = ServiceHarness.start("018_rs");
    }

    private static JsonNode call(int status, String method, String path, String json) throws Exception {
        HttpResponse<String> response = ServiceHarness.send(method, s3 + "/v1/" + path, json);
        // The body is the failure message, so a wrong status shows what the server answered.
        assertEquals(status, response.statusCode(), response.body());
        // An empty body, such as the 204 of a DELETE, gives null instead of a parse error.
        return response.body().isEmpty() ? null : JSON.readTree(response.body());
    }

    /** The action that S3 answers to a sentence said with sales open, and the given extra keys. */
    private static JsonNode say(String sentence, String extra) throws Exception {
        // The extra text is spliced in after the context, so it must start with a comma:
        // ",\"chatContext\":{..}" gives {"sentence":..,"context":{..},"chatContext":{..}}. The
        // sentence is escaped by writeValueAsString.
        String body = "{\"sentence\":" + JSON.writeValueAsString(sentence) + ",\"context\":" + SALES + extra + "}";
        // path returns a missing node rather than null, so a reply without an action fails on the
        // assertions that follow, not with a NullPointerException.
        return call(200, "POST", "sentence", body).path("action");
    }

    /** The section of an action with the given id. */
    private static JsonNode section(JsonNode action, String id) {
        for (JsonNode section : action.path("sections")) {
            if (id.equals(section.path("id").asText())) {
                return section;
            }
        }
        throw new AssertionError("no section " + id + " in " + action);
    }

    /** The column ids each chart of a chart action binds. */
    private static List<Set<String>> chartColumns(JsonNode action) {
        List<Set<String>> charts = new ArrayList<>();
        // Each column's "id" is iterated as an array and all ids go into a TreeSet, so order and
        // duplicates do not matter. For example, columns
        // [{"id":["Sales.Region"]},{"id":["Sales.Revenue"]}] give {Sales.Region, Sales.Revenue}.
        for (JsonNode chart : section(action, "charts").path("vis_recommendations")) {
            Set<String> ids = new TreeSet<>();
            chart.path("columns").forEach(c -> c.path("id").forEach(id -> ids.add(id.asText())));
            charts.add(ids);
        }
        return charts;
    }

    /**
     * Each row is sentence | expected action id | a fragment that must appear anywhere in the
     * action's JSON. CsvSource trims the cells, and the double quotes in the sources row are kept
     * as text.
     */
    @ParameterizedTest
    @CsvSource(delimiter = '|', value = {
            "hello | show_text | Hi! How can I help you?",
            "help | show_text | things you can ask me",
            "show sources | show_sources | \"id\":\"sales\"",
            "what drives revenue | show_column_info | Sales.Product_line",
            "clear | clear | clear" })
    public void sentenceIsAnsweredByItsIntentsHandler(String sentence, String actionId, String fragment) throws Exception {
        JsonNode action = say(sentence, "");

        assertEquals(actionId, action.path("id").asText(), action.toString());
        assertFalse(action.path("isError").asBoolean(), action.toString());
        assertTrue(action.toString().contains(fragment), action.toString());
    }

    @Test
    public void showColumnsChartsTheColumnsTheSentenceNames() throws Exception {
        JsonNode action = say("show revenue by region", "");

        assertEquals("show_chart", action.path("id").asText(), action.toString());
        List<Set<String>> charts = chartColumns(action);
        assertFalse(charts.isEmpty());
        // Each chart must bind exactly these two columns; an extra column fails the equality.
        charts.forEach(columns -> assertEquals(Set.of("Sales.Region", "Sales.Revenue"), columns));
    }

    @Test
    public void unknownColumnIsAskedForThenLearned() throws Exception {
        // Sent without call, so the status is not checked; only the question in the body matters
        // here.
        HttpResponse<String> asked = ServiceHarness.send("POST", s3 + "/v1/sentence",
                "{\"sentence\":\"show headcount by region\",\"context\":" + SALES + "}");
        JsonNode answer = JSON.readTree(asked.body());
        assertTrue(answer.path("action").toString().contains("I don't know what headcount is"), asked.body());

        // the client sends back the context, whose handler stack holds the question
        JsonNode told = call(200, "POST", "sentence", "{\"sentence\":\"by headcount I mean quantity\",\"context\":"
                + answer.path("context") + "}").path("action");
        // The answer to the question charts headcount as Quantity.
        assertTrue(chartColumns(told).stream().allMatch(columns -> columns.contains("Sales.Quantity")), told.toString());
        // Asking again with a fresh context still maps headcount to Quantity, so the mapping
        // outlives the returned context.
        assertTrue(chartColumns(say("show headcount by region", "")).stream().allMatch(columns -> columns.contains("Sales.Quantity")));
    }

    @Test
    public void relatedVisualizationsAreOtherChartsOfTheSelectedChartsModule() throws Exception {
        // The first chart of a plain chart request becomes the selected chart.
        JsonNode selected = section(say("show revenue by region", ""), "charts").path("vis_recommendations").get(0);
        // Without a chatContext naming a selected chart, the same sentence gets a text reply, not
        // charts.
        assertEquals("show_text", say("show related visualizations", "").path("id").asText());

        JsonNode action = say("show related visualizations",
                ",\"chatContext\":{\"module_id\":\"sales\",\"module_type\":\"module\",\"vis_recommendation\":" + selected + "}");

        assertEquals("show_chart", action.path("id").asText(), action.toString());
        List<Set<String>> charts = chartColumns(action);
        assertFalse(charts.isEmpty());
        charts.forEach(columns -> assertTrue(columns.stream().allMatch(id -> id.startsWith("Sales.")), columns.toString()));
        // At least one related chart must differ from the selected Region and Revenue pair.
        assertTrue(charts.stream().anyMatch(columns -> !columns.equals(Set.of("Sales.Region", "Sales.Revenue"))));
    }

    @Test
    public void generatedQuestionsAskAboutTheModulesColumns() throws Exception {
        JsonNode action = say("generate questions", "");

        assertEquals("show_questions", action.path("id").asText(), action.toString());
        int questions = 0;
        for (JsonNode section : action.path("sections")) {
            // Only sections with click_parameters count as questions, and each must point at a
            // Sales column.
            if (section.has("click_parameters")) {
                questions++;
                assertTrue(section.path("click_parameters").toString().contains("Sales."), section.toString());
            }
        }
        assertTrue(questions > 0, action.toString());
    }

    @Test
    public void dashboardIsMadeOfChartsOfTheModulesColumns() throws Exception {
        JsonNode dashboard = section(say("create a dashboard", ""), "generate_dashboard");
        // a group per measure, each chart of the measure and one attribute, then the predictive charts
        List<String> groups = new ArrayList<>();
        for (JsonNode container : dashboard.path("content")) {
            for (JsonNode group : container.path("groups")) {
                // All groups of a predictive container are recorded as "predictive"; other groups
                // are recorded by their label.
                groups.add(container.path("predictive").asBoolean() ? "predictive" : group.path("label").asText());
                // The measure id is derived from the label, e.g. "Unit cost" gives
                // "Sales.Unit_cost".
                String measure = "Sales." + group.path("label").asText().replace(' ', '_');
                // A non-predictive chart must bind exactly two columns, one of them the group's
                // measure.
                group.path("contents").forEach(chart -> assertTrue(container.path("predictive").asBoolean()
                        || chart.path("columns").size() == 2 && chart.path("columns").toString().contains(measure), chart.toString()));
            }
        }
        // List equality also fixes the order of the groups.
        assertEquals(List.of("Quantity", "Unit cost", "Revenue", "predictive"), groups);
        // The simple variant yields a single container.
        assertEquals(1, section(say("create a simple dashboard", ""), "generate_dashboard").path("content").size());

        JsonNode about = section(say("create a dashboard about revenue", ""), "generate_dashboard").path("content");
        assertEquals("Revenue", about.path(0).path("groups").path(0).path("label").asText());
        // findValues collects every "columns" value at any depth, so all charts of the revenue
        // dashboard must use revenue.
        about.findValues("columns").forEach(columns -> assertTrue(columns.toString().contains("Sales.Revenue"), columns.toString()));
        // No chart is selected in this request, so the reply asks for one.
        assertTrue(say("create a dashboard from this chart", "").toString().contains("Select a chart"));
    }

    @Test
    public void dashboardOfAModuleWithoutMeasuresIsRefused() throws Exception {
        String orders = Files.readString(Path.of("stubs/data/orders.json"));
        // Every "usage": "fact" becomes "attribute", which leaves the orders module without
        // measures.
        ServiceHarness.send("PUT", "/bi/v1/metadata/modules/orders", orders.replaceAll("\"usage\"\\s*:\\s*\"fact\"", "\"usage\": \"attribute\""));
        try {
            JsonNode action = call(200, "POST", "sentence", "{\"sentence\":\"create a dashboard\",\"context\":{\"module\":\"orders\"}}").path("action");
            assertTrue(action.toString().contains("the source has no measures"), action.toString());
        } finally {
            // The original module is put back even if the assertion fails, so later tests see its
            // measures.
            ServiceHarness.send("PUT", "/bi/v1/metadata/modules/orders", orders);
        }
    }

    @Test
    public void continueListens() throws Exception {
        assertEquals("listen", call(200, "POST", "continue", "{\"context\":" + SALES + "}").path("action").path("id").asText());
    }

    @Test
    public void resetGreetsAgainAndKeepsTheModule() throws Exception {
        JsonNode answer = call(200, "POST", "reset", "{\"context\":" + SALES + "}");

        assertTrue(answer.path("action").toString().contains("Hello again"), answer.toString());
        assertEquals("sales", answer.path("context").path("module").asText());
    }

    @Test
    public void pingAnswersPong() throws Exception {
        assertEquals("OK", call(200, "GET", "ping", null).path("pong").asText());
    }

    /** A skill jar as SkillsManager reads it: META-INF/skill.json naming handler classes of the service. */
    private static Path skillJar(Path folder) throws Exception {
        // The jar holds only the descriptor; the handler classes it names are ones the service
        // already has.
        Path jar = folder.resolve("greeter.jar");
        try (OutputStream out = Files.newOutputStream(jar); JarOutputStream zip = new JarOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("META-INF/skill.json"));
            zip.write(("{\"name\":\"Greeter\",\"description\":\"Greets.\",\"activationPhrase\":\"greeter\",\"intents\":["
                    + "{\"id\":\"hello\",\"class\":\"com.ibm.smarts.conversation.intent.GreetIntentHandler\"},"
                    + "{\"id\":\"assist\",\"class\":\"com.ibm.smarts.conversation.intent.HelpIntentHandler\"}]}")
                    .getBytes(StandardCharsets.UTF_8));
        }
        return jar;
    }

    private static String skill(Path jar, String samples) throws Exception {
        ObjectNode request = JSON.createObjectNode().put("activationPhrase", "greeter").put("jarFilePath", jar.toString());
        request.set("trainingData", JSON.readTree("{\"samples\":" + samples + "}"));
        // Creation answers 201 with status QUEUED, and training runs after the reply, hence the
        // polling in trained.
        JsonNode created = call(201, "POST", "skill", request.toString());
        assertEquals("QUEUED", created.path("status").asText());
        return created.path("skillId").asText();
    }

    /** Follows a skill's status until training ends; returns the last one. */
    private static String trained(String skillId) throws Exception {
        // Polls up to 600 times, 100 ms apart (about 60 seconds), and stops at the first terminal
        // status, MODELS_SAVED or FAILED.
        for (int i = 0; i < 600; i++) {
            String status = call(200, "GET", "skill/" + skillId, null).path("status").asText();
            if (status.equals("MODELS_SAVED") || status.equals("FAILED")) {
                return status;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("skill " + skillId + " still training");
    }

    @Test
    public void customSkillIsTrainedUsedAndDeleted(@TempDir Path folder) throws Exception {
        // Two intents with four sentences each, whose ids match the intent ids in skill.json.
        String skillId = skill(skillJar(folder), "[{\"name\":\"hello\",\"intent\":\"hello\",\"sentences\":[\"hello\",\"hi there\","
                + "\"good morning\",\"hey\"]},{\"name\":\"assist\",\"intent\":\"assist\",\"sentences\":[\"help me\","
                + "\"what can you do\",\"I need help\",\"how does this work\"]}]");

        assertEquals("MODELS_SAVED", trained(skillId));
        // The activation phrase locks the conversation onto the skill, recorded in the context as
        // "store." plus the skill id.
        JsonNode locked = call(200, "POST", "sentence", "{\"sentence\":\"greeter\",\"context\":" + SALES + "}");
        assertTrue(locked.path("action").toString().contains("You are now using Greeter"), locked.toString());
        assertEquals("store." + skillId, locked.path("context").path("lockedSkillId").asText());
        // The locked context is sent back so the sentence goes to the skill's help handler.
        JsonNode helped = call(200, "POST", "sentence", "{\"sentence\":\"what can you do\",\"context\":" + locked.path("context") + "}");
        assertTrue(helped.path("action").toString().contains("things you can ask me"), helped.toString());
        JsonNode left = call(200, "POST", "sentence", "{\"sentence\":\"Goodbye\",\"context\":" + helped.path("context") + "}");
        assertTrue(left.path("action").toString().contains("You have left Greeter"), left.toString());
        // "Goodbye" unlocks the skill, and lockedSkillId is gone from the context.
        assertFalse(left.path("context").hasNonNull("lockedSkillId"), left.toString());

        call(204, "DELETE", "skill/" + skillId, null);
        // After the delete the skill is unknown (404), and its activation phrase falls back to the
        // system greeting.
        call(404, "GET", "skill/" + skillId, null);
        assertTrue(say("greeter", "").toString().contains("Hi! How can I help you?"));
    }

    @Test
    public void skillWithoutSamplesFailsAndOneWithoutJarIsRefused(@TempDir Path folder) throws Exception {
        // An empty sample list is accepted at creation, but training ends in FAILED.
        assertEquals("FAILED", trained(skill(skillJar(folder), "[]")));
        // A request without jarFilePath is refused at once with 400, before anything is queued.
        call(400, "POST", "skill", "{\"activationPhrase\":\"greeter\",\"trainingData\":{}}");
    }

    @Test
    public void userWithoutAssistantCapabilityIsRefused() throws Exception {
        // The previous value is kept so the finally block can restore or clear it.
        String capabilities = System.getProperty("smarts.host.capabilities");
        // A capability list without the assistant capability makes both sentence and ping answer
        // 403.
        System.setProperty("smarts.host.capabilities", "canAuthorDashboard");
        try {
            call(403, "POST", "sentence", "{\"sentence\":\"hello\",\"context\":" + SALES + "}");
            call(403, "GET", "ping", null);
        } finally {
            if (capabilities == null) {
                System.clearProperty("smarts.host.capabilities");
            } else {
                System.setProperty("smarts.host.capabilities", capabilities);
            }
        }
        // Once the property is restored, ping succeeds again, which shows the capabilities are
        // read on each request.
        call(200, "GET", "ping", null);
    }
}
