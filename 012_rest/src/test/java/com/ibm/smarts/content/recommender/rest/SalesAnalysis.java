package com.ibm.smarts.content.recommender.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ibm.json.java.JSONObject;
import com.ibm.smarts.ca.core.rest.server.ServiceHarness;

import java.net.http.HttpResponse;

/**
 * The content recommender's tests share one analysis of the sample module sales by S1 (006_ca's
 * SalesAnalysis, once per JVM), and S2 (012_rest), reached through the host's route.
 */
final class SalesAnalysis {

    /**
     * Read and written only inside the synchronized ready().
     */
    private static boolean analysed;

    private SalesAnalysis() {
    }

    /** Starts the services once, with sales analysed by S1. */
    static synchronized void ready() throws Exception {
        if (!analysed) {
            // The S1 analysis runs before 012_rest starts, so the recommender finds sales already
            // analysed.
            com.ibm.smarts.ca.rest.SalesAnalysis.analysed();
            ServiceHarness.start("012_rest");
            analysed = true;
        }
    }

    /** Posts a body to the content recommender's path (e.g. "explain") and returns the answer. */
    static JSONObject post(String path, String json) throws Exception {
        ready();
        HttpResponse<String> response = ServiceHarness.send("POST", "/bi/v1/smarts/content-recommender/" + path, json);
        // The body is the failure message; job-level errors arrive with 200 and are read with
        // status().
        assertEquals(200, response.statusCode(), response.body());
        return JSONObject.parse(response.body());
    }

    /** The status key of an answer, e.g. OK. */
    static String status(JSONObject answer) {
        return (String) ((JSONObject) answer.get("status")).get("key");
    }
}
