/*
 * Runs the life of a knowledge entry for orders keyed by resourceUri: a create that ends shallow,
 * a deep update on a five-row sample, a delete after which GET gives 404, and a delete without
 * resourceUri refused with 400.
 */
package com.ibm.smarts.ca.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ibm.smarts.ca.core.rest.server.ServiceHarness;
import com.ibm.smarts.schema.AnalysisModeType;
import com.ibm.smarts.schema.SmartsModule;
import com.ibm.smarts.schema.StatisticType;
import com.ibm.smarts.schema.util.JAXBHelper;

import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;

/**
 * The knowledge-discovery requests of Smarts-CA under /v1/knowledge, on the sample module orders.
 */
public class SmartsCaKnowledgeApiTest {

    private static final String ORDERS = "/v1/knowledge?resourceUri=/bi/v1/objects/orders";
    /**
     * A JSON member rather than an object, so each body wraps it in braces and may add more
     * members after a comma.
     */
    private static final String MODULE_INFO = "\"moduleInfo\": {\"moduleUri\": \"/bi/v1/metadata/modules/orders/metadata\"}";

    @Test
    public void createUpdateGetAndDeleteByResourceUri() throws Exception {
        String s1 = ServiceHarness.start("006_ca");
        HttpResponse<String> created = ServiceHarness.send("POST", s1 + ORDERS, "{" + MODULE_INFO + "}");
        assertEquals(202, created.statusCode(), created.body());
        // Create and update both answer 202 and run on; awaitDone polls the progress URL up to 600
        // times, 100 ms apart, until it answers 200.
        SalesAnalysis.awaitDone(s1 + "/v1/knowledge/progress?resourceUri=/bi/v1/objects/orders");
        assertEquals(AnalysisModeType.SHALLOW, get(s1).getAnalysisMode());

        // a deep update on samples of five rows
        HttpResponse<String> updated = ServiceHarness.send("PUT", s1 + ORDERS, "{" + MODULE_INFO + ", \"smartsModuleInfo\": "
                + "{\"smartsModuleUri\": \"/bi/v1/objects/orders\", \"smartsModule\": {\"id\": \"orders\", \"name\": \"Orders\"}}, "
                + "\"sampleInfo\": {\"sampleTarget\": {\"assetId\": \"orders\", \"moduleType\": \"module\", \"sampleSize\": 5}}}");
        assertEquals(202, updated.statusCode(), updated.body());
        SalesAnalysis.awaitDone(s1 + "/v1/knowledge/progress?resourceUri=/bi/v1/objects/orders");
        SmartsModule deep = get(s1);
        assertEquals(AnalysisModeType.DEEP, deep.getAnalysisMode());
        // The COUNT sample statistic of the first column equals the sampleSize of 5 sent in
        // sampleInfo, so the update's sample size is what the deep pass used.
        assertEquals(5, deep.getDatasets().get(0).getItem().get(0).getColumn().getSampleStatistics().stream()
                .filter(s -> s.getType() == StatisticType.COUNT).findFirst().get().getValue().intValue());

        assertEquals(202, ServiceHarness.send("DELETE", s1 + ORDERS, null).statusCode());
        // The 404 is read right after the 202, with no polling between them.
        assertEquals(404, ServiceHarness.send("GET", s1 + ORDERS, null).statusCode());
        assertEquals(400, ServiceHarness.send("DELETE", s1 + "/v1/knowledge", null).statusCode());
    }

    private static SmartsModule get(String s1) throws Exception {
        HttpResponse<String> response = ServiceHarness.send("GET", s1 + ORDERS, null);
        assertEquals(200, response.statusCode(), response.body());
        return JAXBHelper.unmarshalFromJSON(SmartsModule.class, response.body());
    }
}
