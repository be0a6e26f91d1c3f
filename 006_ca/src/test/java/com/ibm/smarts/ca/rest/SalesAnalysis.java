package com.ibm.smarts.ca.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ibm.json.java.JSONObject;
import com.ibm.smarts.ca.core.rest.server.ServiceHarness;
import com.ibm.smarts.schema.ColumnInfo;
import com.ibm.smarts.schema.SmartsModule;
import com.ibm.smarts.schema.util.JAXBHelper;
import com.ibm.smarts.schema.util.SmartsModuleUtil;

import java.net.http.HttpResponse;

/**
 * The sample module sales, analysed once per test JVM by Smarts-CA (started with the host stand-in
 * through ServiceHarness): POST /v1/module/sales, followed through the host's route to the progress
 * summary until the analysis is done. Tests of any service that read the sales analysis start here.
 */
public final class SalesAnalysis {

    private static String s1;
    private static JSONObject accepted;

    private SalesAnalysis() {
    }

    /** Analyses sales once and returns the base URL of Smarts-CA. */
    public static synchronized String analysed() throws Exception {
        // s1 is set only after the analysis is done, so a failed run is retried by the next caller
        // instead of being cached. Callers are synchronized and wait for that single analysis.
        if (s1 == null) {
            String url = ServiceHarness.start("006_ca");
            HttpResponse<String> response = ServiceHarness.send("POST",
                    url + "/v1/module/sales?moduleUri=/bi/v1/metadata/modules/sales/metadata&type=module", "{}");
            assertEquals(202, response.statusCode(), response.body());
            accepted = JSONObject.parse(response.body());
            // The progress URI in the 202 body is a path on the host route, which awaitDone
            // accepts as well as a full URL.
            awaitDone((String) accepted.get("progressSummaryUri"));
            s1 = url;
        }
        return s1;
    }

    /** The body of the 202 that started the analysis. */
    public static JSONObject accepted() throws Exception {
        analysed();
        return accepted;
    }

    /** Polls a progress path or URL until it answers 200 and returns that body. */
    public static JSONObject awaitDone(String progress) throws Exception {
        // 600 polls 100 ms apart bound the wait at about 60 seconds plus request time.
        for (int i = 0; i < 600; i++) {
            HttpResponse<String> response = ServiceHarness.send("GET", progress, null);
            if (response.statusCode() == 200) {
                return JSONObject.parse(response.body());
            }
            // Any status other than 200 or 202 fails at once instead of being polled again.
            assertEquals(202, response.statusCode(), response.body());
            Thread.sleep(100);
        }
        throw new AssertionError("no end of analysis at " + progress);
    }

    /** The analysed module as Smarts-CA answers GET /v1/module/sales with the given query. */
    public static SmartsModule module(String query) throws Exception {
        HttpResponse<String> response = ServiceHarness.send("GET", analysed() + "/v1/module/sales" + query, null);
        assertEquals(200, response.statusCode(), response.body());
        return JAXBHelper.unmarshalFromJSON(SmartsModule.class, response.body());
    }

    /** A column of a module's first dataset, by id. */
    public static ColumnInfo column(SmartsModule module, String id) {
        // Only the first dataset is searched, with its columns flattened; ids are compared
        // exactly.
        return SmartsModuleUtil.getFlattenedColumns(module.getDatasets().get(0)).stream()
                .filter(c -> c.getId().equals(id)).findFirst().orElseThrow(() -> new AssertionError("no column " + id));
    }
}
