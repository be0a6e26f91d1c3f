/*
 * Builds the single-measure and multiple-measure anomaly queries and parses the query spec each
 * returns as JSON, checking the dataset id, the names of the data items in order and the items the
 * projections refer to.
 */
package com.ibm.smarts.pda.analysis.anomaly;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The query specs of /query/AnomalyQuery.properties as the two anomaly queries fill them: JSON with
 * the dataset id, the items the query builds and the rows it projects.
 */
public class AnomalyQueryTest {

	/**
	 * Collects the value under key from each object of the array, in array order.
	 */
	private static List<Object> names(JSONArray array, String key) {
		List<Object> names = new ArrayList<>();
		for (Object o : array) {
			names.add(((JSONObject) o).get(key));
		}
		return names;
	}

	@Test
	public void singleMeasureQueryProjectsTotalAndZScorePerFactorRow() throws Exception {
		JSONObject spec = JSONObject.parse(new SingleMeasureAnomalyQuery("sample",
				"sales.Revenue", Arrays.asList("sales.Region", "sales.Product_line"), "Anomaly Analysis").getQuerySpec());

		assertEquals("sample", spec.get("dataset"));
		JSONArray items = (JSONArray) spec.get("dataItems");
		// Factors are numbered from 0 in the order given; Avg and SD are built to compute Z but
		// are not projected.
		assertEquals(Arrays.asList("Measure", "Factor0", "Factor1", "Avg", "SD", "Z"), names(items, "attr:name"));
		assertEquals("sales.Revenue", ((JSONObject) items.get(0)).get("expression"));
		assertEquals(Arrays.asList("Measure", "Factor0", "Factor1", "Z"),
				names((JSONArray) spec.get("projections"), "attr:refDataItem"));
	}

	@Test
	public void multipleMeasureQueryProjectsCombinedDistancePerFactorRow() throws Exception {
		JSONObject spec = JSONObject.parse(new MultipleMeasureAnomalyQuery("sample",
				Arrays.asList("sales.Revenue", "sales.Quantity"), Arrays.asList("sales.Region"), "Anomaly Analysis")
				.getQuerySpec());

		assertEquals("sample", spec.get("dataset"));
		JSONArray items = (JSONArray) spec.get("dataItems");
		// Each measure gets four items suffixed with its index, then ZMeasure, then the factors.
		assertEquals(Arrays.asList("Measure0", "Avg0", "SD0", "Z0", "Measure1", "Avg1", "SD1", "Z1", "ZMeasure",
				"Factor0"), names(items, "attr:name"));
		// Item 8 is ZMeasure: the square root of the summed squared z-scores of both measures.
		assertEquals("sqrt(power([Z0], 2)+power([Z1], 2))", ((JSONObject) items.get(8)).get("expression"));
		// Only the factor and the combined distance are projected, one row per factor value.
		assertEquals(Arrays.asList("Factor0", "ZMeasure"), names((JSONArray) spec.get("projections"), "attr:refDataItem"));
	}
}
