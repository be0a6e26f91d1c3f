/*
 * Drives Smarts-CA's module jobs over HTTP: the shared sales analysis from SalesAnalysis is
 * checked through progress, status, the full module and the copy kept in the content store, while
 * other tests cover synchronous analysis, shallow builds on request, an analysis with every table
 * excluded, keywords, cancel and error codes. Paths starting with /bi/v1 are sent bare; the rest
 * follow the base URL that ServiceHarness.start returns.
 */
package com.ibm.smarts.ca.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.smarts.ca.core.rest.server.ServiceHarness;
import com.ibm.smarts.schema.AnalysisModeType;
import com.ibm.smarts.schema.AnalysisStateType;
import com.ibm.smarts.schema.DatasetInfo;
import com.ibm.smarts.schema.SmartsModule;
import com.ibm.smarts.schema.util.JAXBHelper;

import java.io.ByteArrayInputStream;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.zip.GZIPInputStream;

import org.junit.jupiter.api.Test;

/**
 * Smarts-CA's module jobs over HTTP on the sample modules of the host stand-in: analysis, progress,
 * status, fetch, keywords and cancel under /v1/module.
 */
public class SmartsCaModuleApiTest {

    @Test
    public void asynchronousAnalysisEndsDoneAndIsKeptInTheContentStore() throws Exception {
        String s1 = SalesAnalysis.analysed();
        // The 202 body names the module's path under /bi/v1/smarts, the same prefix the progress
        // summary is read from below.
        assertEquals("/bi/v1/smarts/module/sales", SalesAnalysis.accepted().get("smartModuleUri"));
        // Polling again answers at once because the analysis has already ended; total and
        // processed are both 1.
        JSONObject progress = SalesAnalysis.awaitDone("/bi/v1/smarts/module/sales/progressSummary");
        assertEquals(1L, progress.get("total"));
        assertEquals(1L, progress.get("processed"));
        // The status body is compared as an exact string, so any added field or spacing fails the
        // test.
        assertEquals("{\"status\":\"DONE\"}", ServiceHarness.send("GET", s1 + "/v1/module/sales/status", null).body());

        // The two flags ask for bivariate statistics and column embeddings, which the asserts
        // below need to be non-empty.
        SmartsModule module = SalesAnalysis.module("?includeBivariates=true&includeColumnEmbedding=true");
        assertEquals(AnalysisStateType.DONE, module.getAnalysisState());
        assertEquals(AnalysisModeType.DEEP, module.getAnalysisMode());
        DatasetInfo sales = module.getDatasets().get(0);
        assertEquals(8, sales.getItem().size());
        assertFalse(sales.getBivariateStatistics().isEmpty());
        assertFalse(sales.getColumnEmbeddings().isEmpty());
        // Every completed task of the first analysis phase must report success, and the question
        // task must be among them.
        sales.getAnalysisPhases().get(0).getCompletedTasks().forEach(t -> assertTrue(t.getStatus().isSuccess(), t.getId()));
        assertTrue(sales.getAnalysisPhases().get(0).getCompletedTasks().stream().anyMatch(t -> t.getId().equals("QUESTIONS_TASK")));

        // Reads the stored parts of the sales object by type, fields and tag; exactly one Smarts
        // module must be kept.
        JSONArray parts = (JSONArray) JSONObject.parse(ServiceHarness.send("GET",
                "/bi/v1/objects/sales/smarts_modules?types=smartsModule&fields=defaultName,smartsData&tags=SmartsModule", null).body()).get("data");
        assertEquals(1, parts.size());
        // smartsData may arrive as Base64 of gzip or as plain JSON, and gunzip tells them apart by
        // the first character.
        SmartsModule stored = JAXBHelper.unmarshalFromJSON(SmartsModule.class, gunzip((String) ((JSONObject) parts.get(0)).get("smartsData")));
        assertEquals(AnalysisStateType.DONE, stored.getAnalysisState());
    }

    @Test
    public void synchronousAnalysisOfAModuleBodyAnswersAShallowSmartsModule() throws Exception {
        String s1 = ServiceHarness.start("006_ca");
        String body = ServiceHarness.send("GET", "/bi/v1/metadata/modules/sales/metadata", null).body();
        // The body posted is the module metadata itself rather than a moduleUri, and the answer
        // comes back in the same call with 200.
        HttpResponse<String> response = ServiceHarness.send("POST", s1 + "/v1/module", body);
        assertEquals(200, response.statusCode(), response.body());
        SmartsModule module = JAXBHelper.unmarshalFromJSON(SmartsModule.class, response.body());
        assertEquals(AnalysisModeType.SHALLOW, module.getAnalysisMode());
        assertEquals("http://www.ibm.com/ontologies/waca/domain/common#Revenue",
                SalesAnalysis.column(module, "Revenue").getSemanticInfo().getConcepts().get(0).getConceptID());
        assertEquals(400, ServiceHarness.send("POST", s1 + "/v1/module", "").statusCode());
    }

    @Test
    public void aModuleNotAnalysedYetIsBuiltShallowOnlyWhenAsked() throws Exception {
        String s1 = ServiceHarness.start("006_ca");
        assertEquals(404, ServiceHarness.send("GET", s1 + "/v1/module/orders", null).statusCode());
        // Without shallowBuildIfAbsent a module with no analysis gives 404; with it, the GET
        // builds a shallow module in the same request, here with two datasets.
        HttpResponse<String> response = ServiceHarness.send("GET", s1 + "/v1/module/orders?shallowBuildIfAbsent=true", null);
        assertEquals(200, response.statusCode(), response.body());
        SmartsModule module = JAXBHelper.unmarshalFromJSON(SmartsModule.class, response.body());
        assertEquals(AnalysisModeType.SHALLOW, module.getAnalysisMode());
        assertEquals(2, module.getDatasets().size());
    }

    @Test
    public void anAnalysisWithEveryTableExcludedEndsDoneAndTheModuleCanBeAnalysedAgain() throws Exception {
        String s1 = ServiceHarness.start("006_ca");
        // salesagain is a new module id over the same sales metadata, so it does not clash with
        // the shared sales analysis.
        String analysis = s1 + "/v1/module/salesagain?moduleUri=/bi/v1/metadata/modules/sales/metadata&type=module";
        assertEquals(202, ServiceHarness.send("POST", analysis, "{\"loadOptions\": {\"excludedTables\": [\"Sales\"]}}").statusCode());
        // With the Sales table excluded, the status already reads DONE right after the 202, with
        // no polling.
        assertEquals("{\"status\":\"DONE\"}", ServiceHarness.send("GET", s1 + "/v1/module/salesagain/status", null).body());

        // A second POST to the same id is accepted, this time in shallow mode, and runs to one
        // processed item.
        assertEquals(202, ServiceHarness.send("POST", analysis + "&analysisMode=shallow", "{}").statusCode());
        assertEquals(1L, SalesAnalysis.awaitDone("/bi/v1/smarts/module/salesagain/progressSummary").get("processed"));
        assertEquals("{\"status\":\"DONE\"}", ServiceHarness.send("GET", s1 + "/v1/module/salesagain/status", null).body());
    }

    @Test
    public void keywordsComeFromTheAnalysedColumns() throws Exception {
        String s1 = SalesAnalysis.analysed();
        HttpResponse<String> response = ServiceHarness.send("GET", s1 + "/v1/module/sales/keywords", null);
        assertEquals(200, response.statusCode(), response.body());
        JSONArray keywords = JSONArray.parse(response.body());
        assertTrue(keywords.contains("revenue") && keywords.contains("region"), response.body());
    }

    @Test
    public void cancelDeletesTheAnalysis() throws Exception {
        String s1 = ServiceHarness.start("006_ca");
        assertEquals(202, ServiceHarness.send("POST",
                s1 + "/v1/module/orders?moduleUri=/bi/v1/metadata/modules/orders/metadata&type=module", "{}").statusCode());
        assertEquals(202, ServiceHarness.send("DELETE", s1 + "/v1/module/orders", null).statusCode());
        // Waits up to 600 polls, 100 ms apart, for the progress summary to give 404; if it never
        // does, the loop just ends and the assert below fails.
        for (int i = 0; i < 600 && ServiceHarness.send("GET", s1 + "/v1/module/orders/progressSummary", null).statusCode() != 404; i++) {
            Thread.sleep(100);
        }
        assertEquals(404, ServiceHarness.send("GET", s1 + "/v1/module/orders", null).statusCode());
    }

    @Test
    public void anUnknownModuleIsNotFoundAndAScopeOutsideTheRulesIsRefused() throws Exception {
        String s1 = ServiceHarness.start("006_ca");
        // The empty path is the module itself; all four must give 404 for an unknown id, with the
        // path as the failure message.
        for (String path : new String[] { "", "/status", "/progressSummary", "/keywords" }) {
            assertEquals(404, ServiceHarness.send("GET", s1 + "/v1/module/nosuch" + path, null).statusCode(), path);
        }
        // Both a URL-encoded scope outside the rules and one that is not valid JSON get 400 from
        // the progress summary.
        assertEquals(400, ServiceHarness.send("GET", s1 + "/v1/module/sales/progressSummary?analysisScope="
                + "%7B%22outScopeTables%22%3A%5B%7B%22tableID%22%3A%22Sales%22%7D%5D%7D", null).statusCode());
        assertEquals(400, ServiceHarness.send("GET", s1 + "/v1/module/sales/progressSummary?analysisScope=%7Bnot-json", null).statusCode());
    }

    private static String gunzip(String base64) throws Exception {
        // Text starting with { is already JSON and is returned as is; anything else is
        // Base64-decoded, un-gzipped and read as UTF-8.
        if (base64.startsWith("{")) {
            return base64;
        }
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(base64)))) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
