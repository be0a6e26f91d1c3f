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
import com.ibm.smarts.common.util.CommonJAXBHelper;
import com.ibm.smarts.model.datatype.DataTypes;
import com.ibm.smarts.model.value.DoubleValue;
import com.ibm.smarts.schema.AggregationType;
import com.ibm.smarts.schema.ColumnInfo;
import com.ibm.smarts.schema.DatasetInfo;
import com.ibm.smarts.schema.ItemType;
import com.ibm.smarts.schema.SemanticInfo;
import com.ibm.smarts.schema.SmartsModule;
import com.ibm.smarts.schema.Statistic;
import com.ibm.smarts.schema.StatisticType;
import com.ibm.smarts.schema.UsageType;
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
 * through the host's route, asked about the sample module sales, which each request carries as its
 * temp module: the service analyses the requested columns of it, then recommends or binds charts.
 */
public class VisRecommenderServiceTest {

	private static final ObjectMapper JSON = new ObjectMapper();
	/** The host's route to the service, as the host's clients reach it. */
	private static final String ROUTE = "/bi/v1/smarts/visualization-recommender/";
	private static String sales;

	@BeforeAll
	public static void start() throws Exception {
		ServiceHarness.start("068_rest");
		sales = new String(Files.readAllBytes(Paths.get("stubs/data/sales.json")), StandardCharsets.UTF_8);
	}

	/**
	 * A request on sales for the columns of its table, e.g. "Region" or, bound to a slot,
	 * "Region=CATEGORY".
	 */
	static ObjectNode request(String... columns) {
		ObjectNode request = JSON.createObjectNode().put("sourceModuleId", "sales").put("tempModule", sales);
		ArrayNode list = request.putArray("columns");
		for (String column : columns) {
			String[] idAndSlot = column.split("=");
			ObjectNode item = list.addObject();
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
		JsonNode two = post("recommend", request("Region", "Revenue"));
		assertEquals(0, two.get("smartsStatus").asInt(), two.toString());
		List<String> charts = charts(two);
		assertEquals("Column CATEGORY=Region VALUE=Revenue", charts.get(0));
		assertEquals("Revenue by Region", two.get("recommendations").get(0).get("label").asText());
		charts.forEach(chart -> assertEquals(Arrays.asList("Region", "Revenue"), columns(chart), chart));

		List<String> three = charts(post("recommend", request("Order_date", "Region", "Revenue")));
		assertFalse(three.isEmpty());
		three.forEach(chart -> assertEquals(Arrays.asList("Order_date", "Region", "Revenue"), columns(chart), chart));
	}

	/** The columns a chart of {@link #charts} binds, sorted. */
	static List<String> columns(String chart) {
		return Arrays.stream(chart.split(" ")).skip(1).map(binding -> binding.split("=")[1]).sorted()
				.collect(Collectors.toList());
	}

	@Test
	public void chartInfoBindsColumnsToTheChosenChart() throws Exception {
		JsonNode response = post("chartInfo", request("Product_line", "Revenue").put("chartType", "Column"));
		assertEquals(0, response.get("smartsStatus").asInt(), response.toString());
		JsonNode best = response.get("recommendations").get(0);
		assertEquals("Column CATEGORY=Product_line VALUE=Revenue", charts(response).get(0));
		assertEquals("Column chart of Revenue by Product line", best.get("title").asText());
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
		assertEquals("GET, POST, PUT, DELETE, OPTIONS, HEAD",
				response.headers().firstValue("Access-Control-Allow-Methods").orElse(null));
	}

	/**
	 * A model learned from a user who liked a pie of a category by a measure, in the user's items
	 * where the host keeps it, is read when the user may learn from product usage: it binds the
	 * category, which Pie's few-values category slot does not take otherwise (the temp module
	 * carries no samples, so the column's number of values is unknown).
	 */
	@Test
	public void learnedModelInUserItemsBindsChartWhenUserMayLearn() throws Exception {
		RecommendationModel model = new RecommendationModel();
		RecommenderFactory.createVisualizationRecommender(new Properties(), null).like(model, learnedOn(),
				Arrays.asList("Product_line", "Revenue"), "Pie", Arrays.asList(
						new Binding(Arrays.asList("Product_line"), "CATEGORY"), new Binding(Arrays.asList("Revenue"), "VALUE")));
		ByteArrayOutputStream gzip = new ByteArrayOutputStream();
		try (GZIPOutputStream out = new GZIPOutputStream(gzip)) {
			out.write(CommonJAXBHelper.marshalToJSON(model).getBytes(StandardCharsets.UTF_8));
		}
		String item = ServiceHarness.host() + "/bi/v1/users/~/items/" + LearningType.ONLINE_LEARNING;
		HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(item)).header("Content-Type", "application/gzip")
				.PUT(HttpRequest.BodyPublishers.ofByteArray(gzip.toByteArray())).build(), HttpResponse.BodyHandlers.ofString());
		ObjectNode pie = request("Product_line", "Revenue").put("chartType", "Pie");
		try {
			assertEquals(Arrays.asList("Pie VALUE=Revenue"), charts(post("chartInfo", pie)));
			System.setProperty("smarts.host.capabilities", "canLearnFromProductUsage");
			assertEquals("Pie CATEGORY=Product_line VALUE=Revenue", charts(post("chartInfo", pie)).get(0));
		} finally {
			System.clearProperty("smarts.host.capabilities");
			ServiceHarness.send("DELETE", item, null);
		}
	}

	/** A module of a category of three values and a positive measure, summed. */
	private static SmartsModule learnedOn() {
		ColumnInfo category = new ColumnInfo();
		category.setDataType(DataTypes.getStringType(20));
		category.setUsage(UsageType.ATTRIBUTE);
		ColumnInfo measure = new ColumnInfo();
		measure.setDataType(DataTypes.getDoubleType());
		measure.setUsage(UsageType.FACT);
		measure.setSemanticInfo(new SemanticInfo());
		measure.getSemanticInfo().setDefaultAggregation(AggregationType.SUM);
		DatasetInfo dataset = new DatasetInfo();
		dataset.setId("sales");
		for (ColumnInfo column : Arrays.asList(category, measure)) {
			column.setId(column == category ? "Product_line" : "Revenue");
			column.setIdForExpression(column.getId());
			column.setName(column.getId());
			for (double value : column == category ? new double[] { 3 } : new double[] { 1200, 98000 }) {
				Statistic statistic = new Statistic();
				statistic.setType(column == category ? StatisticType.DISTINCT_COUNT
						: column.getStatistics().isEmpty() ? StatisticType.MIN_VALUE : StatisticType.MAX_VALUE);
				statistic.setValue(new DoubleValue(value));
				column.getStatistics().add(statistic);
			}
			ItemType item = new ItemType();
			item.setColumn(column);
			dataset.getItem().add(item);
		}
		SmartsModule module = new SmartsModule();
		module.getDatasets().add(dataset);
		return module;
	}

	@Test
	public void includedOrExcludedChartsFilterTheRecommendations() throws Exception {
		ObjectNode included = request("Region", "Revenue");
		included.putArray("includedCharts").add("Bar");
		assertEquals(Arrays.asList("Bar CATEGORY=Region VALUE=Revenue"), charts(post("recommend", included)));

		ObjectNode excluded = request("Region", "Revenue");
		excluded.putArray("excludedCharts").add("Column").add("Bar");
		List<String> charts = charts(post("recommend", excluded));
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
		ObjectNode both = request("Region", "Revenue");
		both.putArray("includedCharts").add("Bar");
		both.putArray("excludedCharts").add("Pie");
		assertStatus(19, "recommend", both);
		// No module at all, and a module that has no analysis stored.
		ObjectNode none = request("Revenue");
		none.remove(Arrays.asList("sourceModuleId", "tempModule"));
		assertStatus(7, "recommend", none);
		ObjectNode unknown = request("Revenue").put("sourceModuleId", "nosuch");
		unknown.remove("tempModule");
		assertStatus(2, "recommend", unknown);
	}

	private static void assertStatus(int status, String endpoint, ObjectNode request) throws Exception {
		JsonNode response = post(endpoint, request);
		assertEquals(status, response.get("smartsStatus").asInt(), response.toString());
		assertEquals(0, response.get("recommendations").size());
	}
}
