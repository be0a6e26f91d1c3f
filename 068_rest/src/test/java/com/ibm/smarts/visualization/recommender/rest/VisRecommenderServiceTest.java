package com.ibm.smarts.visualization.recommender.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ibm.bi.recommendationmodel.RecommendationModel;
import com.ibm.bi.storageservice.utils.LearningType;
import com.ibm.smarts.ca.core.rest.server.ServiceHarness;
import com.ibm.smarts.ca.rest.SalesAnalysis;
import com.ibm.smarts.common.util.CommonJAXBHelper;
import com.ibm.smarts.visualization.recommender.api.RecommenderFactory;
import com.ibm.smarts.visualization.recommender.schema.Binding;

import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;
import java.util.zip.GZIPOutputStream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The visualization recommender (S8) started from its web.xml beside the host stand-in and reached
 * through the host's route, asked about the sample module sales as Smarts-CA (S1) analysed it and
 * stored it in the host's content store, or as a request carries it (the temp module, whose
 * requested columns the service analyses itself).
 */
public class VisRecommenderServiceTest {

	/**
	 * One mapper both builds the requests and reads the answers. ObjectMapper is thread-safe once
	 * configured.
	 */
	private static final ObjectMapper JSON = new ObjectMapper();
	/** The host's route to the service, as the host's clients reach it. */
	private static final String ROUTE = "/bi/v1/smarts/visualization-recommender/";
	/**
	 * The sample module's JSON, sent as tempModule.
	 */
	private static String sales;

	@BeforeAll
	public static void start() throws Exception {
		// Smarts-CA first: it indexes the clues that the column classification searches.
		SalesAnalysis.analysed();
		// Started after the analysis, as noted above. The argument selects the service whose
		// web.xml is loaded.
		ServiceHarness.start("068_rest");
		// Resolved against the working directory, so the tests must run where stubs/data exists.
		sales = new String(Files.readAllBytes(Paths.get("stubs/data/sales.json")), StandardCharsets.UTF_8);
	}

	/**
	 * A request on the analysed sales for the columns of its table, e.g. "Region" or, bound to a
	 * slot, "Region=CATEGORY".
	 */
	static ObjectNode request(String... columns) {
		ObjectNode request = JSON.createObjectNode().put("sourceModuleId", "sales");
		ArrayNode list = request.putArray("columns");
		for (String column : columns) {
			// A name without "=" sends no slot. A column name must not contain "=".
			String[] idAndSlot = column.split("=");
			ObjectNode item = list.addObject();
			// The id is an array, here always with one column that carries the table prefix.
			item.putArray("id").add("Sales." + idAndSlot[0]);
			if (idAndSlot.length > 1) {
				item.put("slot", idAndSlot[1]);
			}
		}
		return request;
	}

	/** Posts to an endpoint (recommend or chartInfo); the answer's JSON. */
	static JsonNode post(String endpoint, ObjectNode request) throws Exception {
		HttpResponse<String> response = ServiceHarness.send("POST", ROUTE + endpoint,
				JSON.writeValueAsString(request));
		// Every endpoint answers 200. Failures show only in smartsStatus, as assertStatus checks.
		assertEquals(200, response.statusCode(), response.body());
		return JSON.readTree(response.body());
	}

	/** Each recommendation as "chartType SLOT=column ...", columns without their table. */
	static List<String> charts(JsonNode response) {
		List<String> charts = new ArrayList<>();
		for (JsonNode recommendation : response.get("recommendations")) {
			StringBuilder chart = new StringBuilder(recommendation.get("chartType").asText());
			for (JsonNode column : recommendation.get("columns")) {
				chart.append(' ').append(column.get("slot").asText()).append('=')
						.append(column.get("id").get(0).asText().replace("Sales.", ""));
			}
			charts.add(chart.toString());
		}
		return charts;
	}

	@Test
	public void recommendsChartsBoundToTwoOrThreeColumns() throws Exception {
		JsonNode two = post("recommend", request("Product_line", "Revenue"));
		assertEquals(0, two.get("smartsStatus").asInt(), two.toString());
		List<String> charts = charts(two);
		// With a category and a value, Column ranks first.
		assertEquals("Column CATEGORY=Product_line VALUE=Revenue", charts.get(0));
		assertEquals("Revenue by Product line", two.get("recommendations").get(0).get("label").asText());
		assertTrue(charts.contains("Pie CATEGORY=Product_line VALUE=Revenue"), charts.toString());
		// Every chart binds exactly these two columns. columns() sorts them, so the expected list
		// is alphabetical.
		charts.forEach(chart -> assertEquals(Arrays.asList("Product_line", "Revenue"), columns(chart), chart));

		// Over the temp module, shaped to the requested columns: the date along the line, a line per region.
		List<String> three = charts(post("recommend",
				request("Order_date", "Region", "Revenue").put("tempModule", sales).put("shapedModule", true)));
		// With a date, a region and a value, Line leads and the region becomes the colour.
		assertEquals("Line CATEGORY=Order_date VALUE=Revenue COLOR=Region", three.get(0));
		three.forEach(chart -> assertEquals(Arrays.asList("Order_date", "Region", "Revenue"), columns(chart), chart));
	}

	/** The columns a chart of {@link #charts} binds, sorted. */
	static List<String> columns(String chart) {
		// skip(1) drops the chart type. Sorting makes the slot order irrelevant.
		return Arrays.stream(chart.split(" ")).skip(1).map(binding -> binding.split("=")[1]).sorted()
				.collect(Collectors.toList());
	}

	@Test
	public void chartInfoBindsColumnsToTheChosenChart() throws Exception {
		// chartType picks the chart to bind instead of ranking all charts.
		JsonNode response = post("chartInfo", request("Product_line", "Revenue").put("chartType", "Column"));
		assertEquals(0, response.get("smartsStatus").asInt(), response.toString());
		JsonNode best = response.get("recommendations").get(0);
		assertEquals("Column CATEGORY=Product_line VALUE=Revenue", charts(response).get(0));
		assertEquals("Column chart of Revenue by Product line", best.get("title").asText());
		// Nothing is left unbound in the chosen chart.
		assertEquals(0, best.get("unbound").size());
		// Then the same columns bound to Column's compatible chart.
		assertEquals("Bar chart of Revenue by Product line", response.get("recommendations").get(1).get("title").asText());
	}

	@Test
	public void listsSupportedCharts() throws Exception {
		HttpResponse<String> response = ServiceHarness.send("GET", ROUTE + "supportedCharts", null);
		assertEquals(200, response.statusCode());
		List<String> charts = new ArrayList<>();
		JSON.readTree(response.body()).get("chartTypes").forEach(c -> charts.add(c.asText()));
		// The model's charts, the one matched by rule and those built in the code.
		assertTrue(charts.containsAll(Arrays.asList("Column", "Bar", "Line", "Pie", "Scatter", "Bubble", "Area", "List",
				"Crosstab", "Heatmap")), charts.toString());
	}

	@Test
	public void ping() throws Exception {
		HttpResponse<String> response = ServiceHarness.send("GET", ROUTE + "ping", null);
		assertEquals(200, response.statusCode());
		assertEquals("OK", JSON.readTree(response.body()).get("pong").asText());
	}

	@Test
	public void answersCorsPreflight() throws Exception {
		HttpResponse<String> response = ServiceHarness.send("OPTIONS", ROUTE + "recommend", null);
		assertEquals(204, response.statusCode());
		// The whole header value is compared exactly, order included.
		assertEquals("GET, POST, PUT, DELETE, OPTIONS, HEAD",
				response.headers().firstValue("Access-Control-Allow-Methods").orElse(null));
	}

	/**
	 * A model learned from a user who liked a pie of Revenue by Product line, in the user's items
	 * where the host keeps it, is read when the user may learn from product usage: Pie comes first.
	 */
	@Test
	public void learnedModelInUserItemsRanksChartsWhenUserMayLearn() throws Exception {
		RecommendationModel model = new RecommendationModel();
		// The like is recorded into model, which is then uploaded gzipped as the user's item.
		RecommenderFactory.createVisualizationRecommender(new Properties(), null).like(model, SalesAnalysis.module(""),
				Arrays.asList("Sales.Product_line", "Sales.Revenue"), "Pie", Arrays.asList(
						new Binding(Arrays.asList("Sales.Product_line"), "CATEGORY"), new Binding(Arrays.asList("Sales.Revenue"), "VALUE")));
		ByteArrayOutputStream gzip = new ByteArrayOutputStream();
		// Closed before the bytes are read, so the GZIP trailer is written.
		try (GZIPOutputStream out = new GZIPOutputStream(gzip)) {
			out.write(CommonJAXBHelper.marshalToJSON(model).getBytes(StandardCharsets.UTF_8));
		}
		String item = ServiceHarness.host() + "/bi/v1/users/~/items/" + LearningType.ONLINE_LEARNING;
		// The upload's status is not checked. A failed upload shows up as the Pie assertion
		// failing.
		HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(item)).header("Content-Type", "application/gzip")
				.PUT(HttpRequest.BodyPublishers.ofByteArray(gzip.toByteArray())).build(), HttpResponse.BodyHandlers.ofString());
		try {
			// Without the capability the learned model is not read, so Column stays first.
			assertEquals("Column", post("recommend", request("Product_line", "Revenue")).get("recommendations").get(0)
					.get("chartType").asText());
			// Set after the service has already answered, so the service must read the property
			// per request.
			System.setProperty("smarts.host.capabilities", "canLearnFromProductUsage");
			JsonNode first = post("recommend", request("Product_line", "Revenue")).get("recommendations").get(0);
			assertEquals("Pie", first.get("chartType").asText());
			assertEquals("LIKE", first.get("sentiment").asText());
		} finally {
			// Cleared, and the item deleted, even on failure, so other tests rank without the
			// learned model.
			System.clearProperty("smarts.host.capabilities");
			ServiceHarness.send("DELETE", item, null);
		}
	}

	@Test
	public void includedOrExcludedChartsFilterTheRecommendations() throws Exception {
		ObjectNode included = request("Region", "Revenue");
		// includedCharts limits the result to Bar alone, with the same binding.
		included.putArray("includedCharts").add("Bar");
		assertEquals(Arrays.asList("Bar CATEGORY=Region VALUE=Revenue"), charts(post("recommend", included)));

		ObjectNode excluded = request("Region", "Revenue");
		excluded.putArray("excludedCharts").add("Column").add("Bar");
		List<String> charts = charts(post("recommend", excluded));
		// Must not be empty, so the exclusion is not satisfied by returning nothing.
		assertFalse(charts.isEmpty());
		assertTrue(charts.stream().noneMatch(c -> c.startsWith("Column ") || c.startsWith("Bar ")), charts.toString());
	}

	@Test
	public void requestsThatCannotBeAnsweredGetTheirStatus() throws Exception {
		// A chart type that no descriptor names fails the binding.
		assertStatus(100, "recommend", request("Revenue").put("chartType", "Sunburst"));
		// A chart type with no columns to bind.
		assertStatus(8, "recommend", request().put("chartType", "Pie"));
		assertStatus(15, "chartInfo", request().put("chartType", "Pie"));
		// chartInfo binds afresh: it does not switch from another chart.
		assertStatus(17, "chartInfo", request("Region=CATEGORY").put("chartType", "Bar").put("originalChartType", "Column"));
		assertStatus(18, "recommend", request("Profit", "Revenue"));
		// Both lists at once are refused, even though Bar and Pie do not overlap.
		ObjectNode both = request("Region", "Revenue");
		both.putArray("includedCharts").add("Bar");
		both.putArray("excludedCharts").add("Pie");
		assertStatus(19, "recommend", both);
		// No module at all, and a module that has no analysis stored.
		ObjectNode none = request("Revenue");
		// Removed from the request rather than set to null or empty.
		none.remove("sourceModuleId");
		assertStatus(7, "recommend", none);
		// An id with no stored analysis gives 2, unlike 7 when there is no module at all.
		assertStatus(2, "recommend", request("Revenue").put("sourceModuleId", "nosuch"));
	}

	private static void assertStatus(int status, String endpoint, ObjectNode request) throws Exception {
		// post already asserts HTTP 200.
		JsonNode response = post(endpoint, request);
		assertEquals(status, response.get("smartsStatus").asInt(), response.toString());
		// A refused request must still carry a recommendations array, and it must be empty.
		assertEquals(0, response.get("recommendations").size());
	}
}
