package com.ibm.smarts.question.generator.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.json.java.JSONObject;
import com.ibm.smarts.ca.core.rest.server.ServiceHarness;
import com.ibm.smarts.ca.rest.SalesAnalysis;
import com.ibm.smarts.common.util.CommonJAXBHelper;
import com.ibm.smarts.model.qg.GenerateQuestionsResponse;
import com.ibm.smarts.model.qg.Question;

import java.net.http.HttpResponse;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The question generator (S7) started from its web.xml beside the host stand-in and Smarts-CA, which
 * analyses the sample module sales once; generate and ping are asked through the host's route
 * /bi/v1/smarts/question-generator, and the answer is read as 007's question generator client reads it.
 */
public class QuestionGeneratorServiceTest {

    /**
     * This is the host prefix plus the service path. The trailing slash lets generate and ping be
     * appended directly.
     */
    private static final String ROUTE = "/bi/v1/smarts/question-generator/";

    @BeforeAll
    public static void start() throws Exception {
        // The sample module is analysed before the service starts, so generate finds sales ready.
        // analysed() does the work only once across tests.
        SalesAnalysis.analysed();
        ServiceHarness.start("049_rest");
    }

    /** The texts of the questions generated for a request. */
    private static List<String> generate(String json) throws Exception {
        HttpResponse<String> response = ServiceHarness.send("POST", ROUTE + "generate", json);
        // The body is the failure message, so a non-200 answer shows what the service returned.
        assertEquals(200, response.statusCode(), response.body());
        GenerateQuestionsResponse answer = (GenerateQuestionsResponse) CommonJAXBHelper.unmarshalFromJSON(
                GenerateQuestionsResponse.class, response.body());
        // The body status is checked as well as HTTP 200. A module that cannot be fetched still
        // gives 0, as the last test shows.
        assertEquals(0, answer.getStatus());
        return answer.getQuestions().stream().map(Question::getText).collect(Collectors.toList());
    }

    @Test
    public void pingAnswersPong() throws Exception {
        // GET carries no body, hence null.
        HttpResponse<String> ping = ServiceHarness.send("GET", ROUTE + "ping", null);
        assertEquals("OK", JSONObject.parse(ping.body()).get("pong"));
    }

    @Test
    public void questionsAskOfTheMeasuresAndEntitiesOfSales() throws Exception {
        // the interesting fields (Quantity before Revenue), each with one influencer not asked of yet,
        // the first of them, and the entities that both relate to
        assertEquals(Arrays.asList("Which Order date are in the top 10 by Quantity?",
                "Which Product line are in the top 10 by Revenue?", "What is influencing Quantity?",
                "Compare Quantity to Revenue by Region", "Compare Quantity to Revenue by Product line"),
                generate("{\"smartsModuleId\": \"sales\"}"));
    }

    @Test
    public void includedColumnsLeadAndExcludedOnesStayOut() throws Exception {
        // An included column leads: Revenue now comes before Quantity in every question.
        assertEquals(Arrays.asList("Which Product line are in the top 10 by Revenue?", "What is influencing Revenue?",
                "Compare Revenue to Quantity by Region", "Compare Revenue to Quantity by Product line"),
                generate("{\"smartsModuleId\": \"sales\", \"includedColumnIds\": [\"Sales.Revenue\"]}"));
        // With Quantity and Order date excluded, Unit cost becomes Revenue's comparison partner
        // and the Region comparison drops out.
        assertEquals(Arrays.asList("Which Product line are in the top 10 by Revenue?", "What is influencing Revenue?",
                "Compare Revenue to Unit cost by Product line"),
                generate("{\"smartsModuleId\": \"sales\", \"excludedColumnIds\": [\"Sales.Quantity\", \"Sales.Order_date\"]}"));
    }

    @Test
    public void aRequestWithoutModuleHasNoQuestions() throws Exception {
        // the module that cannot be fetched is only logged: status 0 and no questions
        assertTrue(generate("{}").isEmpty());
    }
}
