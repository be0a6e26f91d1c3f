/*
 * Builds a JSON query spec from requested column ids and filters, sends it through the datasets
 * client, and turns the response into rows of values. execute splits the requested columns into
 * measures (FACT usage) and attributes and records each column's info by output position. It then
 * has generateUnorderedQuerySpec assemble filters, data items and projections with random ids.
 * parseMultiMeasureResponse and parseData convert the reply into DoubleValue cells for aggregates
 * and StringValue cells for labels looked up in the reply's dataItems. On a caught request or
 * processing error the result keeps its filled column map but an empty value list.
 */
package com.ibm.smarts.db.query.util;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.smarts.ca.core.impl.SmartsCaClientManager;
import com.ibm.smarts.common.modifiers.BaseFilter;
import com.ibm.smarts.common.modifiers.CategoricalFilterCondition;
import com.ibm.smarts.common.modifiers.FilterCondition;
import com.ibm.smarts.common.modifiers.FilterType;
import com.ibm.smarts.common.modifiers.FilterTypeConversionException;
import com.ibm.smarts.common.modifiers.InclusionExclusionFilter;
import com.ibm.smarts.common.modifiers.NumericFilter;
import com.ibm.smarts.common.modifiers.NumericOperator;
import com.ibm.smarts.common.modifiers.PreOrPostAggregation;
import com.ibm.smarts.common.modifiers.TopBottomFilter;
import com.ibm.smarts.common.modifiers.TopBottomFilterType;
import com.ibm.smarts.core.exceptions.InternalException;
import com.ibm.smarts.core.rest.client.util.JaxRs20Exceptions;
import com.ibm.smarts.model.value.DoubleValue;
import com.ibm.smarts.model.value.StringValue;
import com.ibm.smarts.model.value.Value;
import com.ibm.smarts.schema.ColumnInfo;
import com.ibm.smarts.schema.DatasetInfo;
import com.ibm.smarts.schema.UsageType;
import com.ibm.smarts.schema.util.SmartsModuleUtil;

import edu.emory.mathcs.backport.java.util.Collections;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Random;
import java.util.stream.Collectors;

import javax.ws.rs.WebApplicationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DataQueryLib {

	/**
	 * Upper bound of the random suffix in generateUniqueIdsForSelection; Math.round(nextDouble() *
	 * BIG_NUMBER) yields 0 through 10000000 inclusive, because rounding can lift values just under
	 * the bound.
	 */
	private static final long BIG_NUMBER = 10000000;
	/**
	 * Shared by every call of generateUniqueIdsForSelection.
	 */
	private static final Random randomizer = new Random();

	// JSON manipulation keys and values
	private static final String JSON_VERSION = "version";
	private static final String JSON_DATAITEMS = "dataItems";
	private static final String JSON_DATA = "data";
	private static final String JSON_PROJECTIONS = "projections";
	private static final String JSON_LIMIT = "limit";
	private static final String JSON_QUERYHINTS = "queryHints";
	private static final String JSON_SELECTION = "selection";
	private static final String JSON_FILTERS = "filters";
	/**
	 * IN also serves as the operator for the EQUALS categorical condition, so equality is
	 * expressed as membership in the value list.
	 */
	private static final String IN = "in";
	private static final String NOT_IN = "notin";

	/**
	 * The logger for this class.
	 */
	private static final Logger LOGGER = LoggerFactory.getLogger(DataQueryLib.class);

	/**
	 * Precondition: params carries a module and a column id list. Ids that match no column are
	 * dropped without notice. Example: ids [region, sales] with sales a FACT column give measures
	 * [sales] and attributes [region], map {0: sales, 1: region}, and projections in that same
	 * order.
	 */
	public static RectangleOfData execute(SmartsCaClientManager clientManager, String moduleId, String sourceType,
			QueryParameters params) {
		RectangleOfData result = new RectangleOfData();

		try {
			List<ColumnInfo> measures = new ArrayList<ColumnInfo>();
			List<String> attributes = new ArrayList<String>();
			List<ColumnInfo> attributeInfos = new ArrayList<ColumnInfo>();

			// Calculates order of results
			for (int index = 0; index < params.getColumnIds().size(); index++) {

				for (DatasetInfo dataset : params.getSmartsModule().getDatasets()) {
					List<ColumnInfo> columnInfos = SmartsModuleUtil.getFlattenedColumns(dataset);

					for (ColumnInfo ci : columnInfos) {
						// Every dataset is scanned for every requested id, so a column id found in
						// two datasets is added twice.
						if (params.getColumnIds().get(index).equals(ci.getIdForExpression())) {
							// only aggregate measures for top/bottom
							if (ci.getUsage().equals(UsageType.FACT)) {
								measures.add(ci);
							} else {
								attributes.add(ci.getIdForExpression());
								attributeInfos.add(ci);
							}
						}
					}

				}

			}

			// Measures come first in the spec and attributes after, whatever order the ids were
			// requested in, so response columns follow that grouping, and the column map is keyed
			// by that same grouping.
			for (int i = 0; i < measures.size(); i++) {
				result.getColumnInfoMap().put(i, measures.get(i));
			}
			for (int i = 0; i < attributeInfos.size(); i++) {
				result.getColumnInfoMap().put(measures.size() + i, attributeInfos.get(i));
			}
			// The spec is built from the same measures and attributes lists that filled the column
			// map, so projection position i in the response lines up with map key i.
			String spec = generateUnorderedQuerySpec(measures, attributes, params);
			String response = clientManager.getDatasetsClient().getData(moduleId, sourceType, spec);

			List<List<Value>> data = parseMultiMeasureResponse(response);
			// Replaces the empty list set by the constructor; if the call above throws, that empty
			// list stays in place.
			result.setValues(data);

		} catch (JaxRs20Exceptions.ResponseProcessingException | WebApplicationException | InternalException e) {
			LOGGER.error("Error querying data for top/bottom content recommendations", e);
		}

		return result;

	}

	/**
	 * The filters key is written only when at least one filter produced a spec. Version is fixed
	 * at "1", the row limit comes from params, and queryHints is always an empty object.
	 */
	private static String generateUnorderedQuerySpec(List<ColumnInfo> measures, List<String> attributes,
			QueryParameters params) {
		JSONObject querySpec = new JSONObject();
		JSONArray dataItems = new JSONArray();
		JSONArray projections = new JSONArray();
		JSONArray filters = new JSONArray();

		generateSpecForFilters(filters, params);
		generateSpecForOrderedDataItemsProjections(dataItems, projections, measures, attributes, params);

		querySpec.put(JSON_VERSION, "1");
		querySpec.put(JSON_DATAITEMS, dataItems);
		querySpec.put(JSON_PROJECTIONS, projections);
		querySpec.put(JSON_LIMIT, params.getRowNumLimit());
		querySpec.put(JSON_QUERYHINTS, new JSONObject());
		if (!filters.isEmpty()) {
			querySpec.put(JSON_FILTERS, filters);

		}

		return querySpec.toString();
	}

	/**
	 * Inclusion/exclusion specs are appended before numeric ones, whatever order the filters came
	 * in. Filters of any other type, such as top/bottom, are not turned into filter specs here;
	 * top/bottom filters are applied as data item selections instead. A filter that fails
	 * conversion is logged and skipped, and the rest still run.
	 */
	private static void generateSpecForFilters(JSONArray filters, QueryParameters params) {
		// Split the filters into inclusion/exclusion and numeric ones
		List<BaseFilter> inclusionExclusionFilters = params.getBaseFilter().stream()
				.filter(f -> f.getType().equals(FilterType.INCLUSION_EXCLUSION)).collect(Collectors.toList());
		List<BaseFilter> numericFilters = params.getBaseFilter().stream()
				.filter(f -> f.getType().equals(FilterType.NUMERIC)).collect(Collectors.toList());

		// Generate Spec for Inclusion & Exclusion Filters
		for (BaseFilter inclFilter : inclusionExclusionFilters) {
			try {

				InclusionExclusionFilter filter = inclFilter.toInclusionExclusionFilter();
				JSONObject inclFilterSpec = makeInclusionFilterSpec(filter);
				filters.add(inclFilterSpec);
			} catch (FilterTypeConversionException e) {
				LOGGER.error("Failed to convert base filter to Inclusion Filter", e);
			}

		}

		// Generate Spec for Numeric Filters
		for (BaseFilter numFilter : numericFilters) {
			try {

				NumericFilter filter = numFilter.toNumericFilter();

				JSONObject numericFilterSpec = makeNumericFilterSpec(filter);
				filters.add(numericFilterSpec);
			} catch (FilterTypeConversionException e) {
				LOGGER.error("Failed to convert base filter to Numeric Filter", e);
			}

		}

	}

	/**
	 * Produces one pre-aggregation filter. Picked unique values are matched as a list, while the
	 * free-form condition is matched against the "display" value type. When both exist they are
	 * joined under "or", so a row passes if either matches. When neither exists the object has a
	 * type but no expression key.
	 */
	private static JSONObject makeInclusionFilterSpec(InclusionExclusionFilter inclFilter) {
		String itemId = inclFilter.getColumnId();

		List<String> inclValues = inclFilter.getInclusionValues().stream().map(val -> val.getUniqueValue())
				.collect(Collectors.toList());

		JSONObject expressionForInclValues = null;
		JSONObject expressionForFilterCondition = null;

		if (!inclValues.isEmpty()) {
			// The invert flag affects only the list of picked values, not the condition expression
			// below.
			String operator = inclFilter.getInvertFlag() ? NOT_IN : IN;
			expressionForInclValues = makeExpressionForInclusion(operator, itemId, inclValues, null, Optional.empty());
		}

		if (inclFilter.getFilterCondition() != null) {
			FilterCondition filterCondition = inclFilter.getFilterCondition();

			// A condition with no mapping yields a null operator, which is passed into the
			// expression unchanged.
			String operator = getOperatorFromCategoricalCondition(filterCondition.getCondition());
			// Optional.of below needs a non-null Boolean here, or it throws NullPointerException.
			Boolean ignoreCase = filterCondition.getIgnoreCase();
			List<String> values = filterCondition.getValues();

			expressionForFilterCondition = makeExpressionForInclusion(operator, itemId, values, "display",
					Optional.of(ignoreCase));

		}

		JSONObject filterJson = new JSONObject();
		filterJson.put("type", PreOrPostAggregation.PRE.name().toLowerCase());

		if (expressionForFilterCondition != null && expressionForInclValues != null) {
			JSONArray orArray = new JSONArray();
			orArray.add(expressionForInclValues);
			orArray.add(expressionForFilterCondition);

			JSONObject orJson = new JSONObject();
			orJson.put("or", orArray);
			filterJson.put("expression", orJson);
		} else if (expressionForInclValues != null) {
			filterJson.put("expression", expressionForInclValues);
		} else if (expressionForFilterCondition != null) {
			filterJson.put("expression", expressionForFilterCondition);

		}

		return filterJson;
	}

	/**
	 * BEGINS_WITH, ENDS_WITH and CONTAINS map to their lowercase operator names. EQUALS maps to
	 * "in". Any other constant returns null.
	 */
	private static String getOperatorFromCategoricalCondition(CategoricalFilterCondition categoricalCondition) {

		switch (categoricalCondition) {
		case BEGINS_WITH:
			return "beginswith";
		case ENDS_WITH:
			return "endswith";
		case CONTAINS:
			return "contains";
		case EQUALS:
			return IN;
		default:
			// not supported
			return null;
		}
	}

	/**
	 * Maps the four comparison constants to gte, lte, gt and lt; any other constant returns null.
	 */
	private static String getOperatorFromNumericOperator(NumericOperator numericOperator) {

		switch (numericOperator) {
		case GREATER_THAN_EQUALS:
			return "gte";
		case LESS_THAN_EQUALS:
			return "lte";
		case GREATER_THAN:
			return "gt";
		case LESS_THAN:
			return "lt";
		default:
			// not supported
			return null;
		}
	}

	/**
	 * Numeric filters are marked post-aggregation, so they compare against aggregated measure
	 * values rather than raw rows. The value stays a string inside a one-element values array.
	 */
	private static JSONObject makeNumericFilterSpec(NumericFilter numFilter) {
		String itemId = numFilter.getColumnId();

		String operator = getOperatorFromNumericOperator(numFilter.getOperator());

		String value = numFilter.getValue();

		JSONObject expressionForNumeric = makeExpressionForNumeric(operator, itemId, value);

		JSONObject filterJson = new JSONObject();
		filterJson.put("type", PreOrPostAggregation.POST.name().toLowerCase());
		filterJson.put("expression", expressionForNumeric);

		return filterJson;
	}

	private static JSONObject makeExpressionForNumeric(String operator, String itemId, String value) {
		JSONObject expressionJson = new JSONObject();
		JSONArray valuesArray = new JSONArray();
		valuesArray.add(value);

		expressionJson.put("operator", operator);
		expressionJson.put("itemId", itemId);
		expressionJson.put("values", valuesArray);

		return expressionJson;
	}

	// make the expression json with the values as array;
	// valueType can be null
	private static JSONObject makeExpressionForInclusion(String operator, String itemId, List<String> inclValues,
			String valueType, Optional<Boolean> ignoreCase) {
		JSONObject expressionJson = new JSONObject();
		JSONArray inclValuesArray = new JSONArray();
		inclValuesArray.addAll(inclValues);

		expressionJson.put("operator", operator);
		expressionJson.put("itemId", itemId);
		expressionJson.put("values", inclValuesArray);
		// valueType is always written, so the key is present with a null value for picked-value
		// expressions; ignoreCase is written only when supplied.
		expressionJson.put("valueType", valueType);

		if (ignoreCase.isPresent()) {
			expressionJson.put("ignoreCase", ignoreCase.get());
		}

		return expressionJson;
	}

	/**
	 * Makes the selections object (array, actually) for the data item and adds
	 * that to the data item.
	 * 
	 * @param dataItem
	 */
	private static void addSelectionToDataItem(JSONObject dataItem, int priority, String sortType) {
		// priority is the attribute's position, so attribute 0 gets priority 0 and sorts first.
		// Any existing selection key on the data item is overwritten.
		JSONArray selection1Array = new JSONArray();
		JSONObject selection1 = new JSONObject();
		selection1.put("operation", "order");
		JSONObject sort1 = new JSONObject();
		sort1.put("type", sortType);
		sort1.put("priority", priority);
		selection1.put("sort", sort1);
		selection1Array.add(selection1);
		dataItem.put(JSON_SELECTION, selection1Array);

	}

	/**
	 * This method generates the dataItems and projections arrays for a JSON query
	 * spec that are ordered by position of the data item.
	 * 
	 * @param dataItems
	 * @param projections
	 * @param aggregatedMeasures
	 * @param attributes
	 * @param params
	 */
	private static void generateSpecForOrderedDataItemsProjections(JSONArray dataItems, JSONArray projections,
			List<ColumnInfo> aggregatedMeasures, List<String> attributes, QueryParameters params) {

		// One id per data item: measures take indexes 0 to measures.size()-1 and attributes
		// follow, so attribute i uses index i + measures.size().
		List<String> uniqueIds = generateUniqueIdsForSelection(aggregatedMeasures.size() + attributes.size());

		TopBottomFilter topBottomFilter = null;

		// The last top/bottom filter found is used
		for (BaseFilter filter : params.getBaseFilter()) {
			if (filter.getType().equals(FilterType.TOP_BOTTOM)) {
				try {

					// A failed conversion leaves any top/bottom filter found earlier in place.
					topBottomFilter = filter.toTopBottomFilter();
				} catch (FilterTypeConversionException e) {
					// can't do anything if it fails
				}
			}
		}

		// Add all the measure items
		for (int dataItemIdx = 0; dataItemIdx < aggregatedMeasures.size(); dataItemIdx++) {
			String uniqueId = uniqueIds.get(dataItemIdx);
			ColumnInfo measure = aggregatedMeasures.get(dataItemIdx);
			JSONObject dataItem = makeDataItemJSON(uniqueId, measure.getIdForExpression(),
					Optional.of(getQueryableAggregation(measure)));

			dataItems.add(dataItem);

			// The keep-then-order selection goes only on the measure whose id equals the filter's
			// column. If that column is an attribute or was not requested, no keep selection is
			// added. Example: top 3 on sales gives type topcount, value "3", then a descending
			// sort by value.
			if (topBottomFilter != null && measure.getIdForExpression().equals(topBottomFilter.getColumnId())) {
				/**
				 * "selection": [ { "operation": "keep", "topBottom": { "type":
				 * "topcount", "value": "3" } }, { "operation": "order", "sort": {
				 * "type": "desc", "by": "value", "priority": 1 } } ]
				 */

				JSONArray selection = new JSONArray();
				JSONObject topOrbottomSpec = makeTopOrBottomSpec(topBottomFilter);
				JSONObject selection1 = makeSelectionJSON("keep", Optional.of(topOrbottomSpec), Optional.empty());
				selection.add(selection1);

				JSONObject sort = makeSort();
				JSONObject selection2 = makeSelectionJSON("order", Optional.empty(), Optional.of(sort));
				selection.add(selection2);

				dataItem.put(JSON_SELECTION, selection);

			}

			projections.add(uniqueId);
		}

		// Add all the categorical dataItems and projections
		for (int dataItemIdx = 0; dataItemIdx < attributes.size(); dataItemIdx++) {
			String uniqueId = uniqueIds.get(dataItemIdx + aggregatedMeasures.size());
			JSONObject dataItem = makeDataItemJSON(uniqueId, attributes.get(dataItemIdx), Optional.empty());

			dataItems.add(dataItem);

			// When any top/bottom filter was found, even one that matched no measure, attributes
			// get no sort. Otherwise every attribute sorts ascending with priority equal to its
			// position.
			if (topBottomFilter == null) {
				addSelectionToDataItem(dataItem, dataItemIdx, "asc");
			}

			projections.add(uniqueId);
		}

	}

	/**
	 * The same fixed descending sort by value with priority 1 is used for both top and bottom
	 * counts.
	 */
	private static JSONObject makeSort() {
		JSONObject sort = new JSONObject();
		sort.put("type", "desc");
		sort.put("by", "value");
		sort.put("priority", 1);
		return sort;
	}

	private static JSONObject makeTopOrBottomSpec(TopBottomFilter filter) {
		JSONObject topOrbottomSpec = new JSONObject();
		// TOP gives topcount and every other type gives bottomcount; the domain size becomes the
		// count, sent as a string.
		topOrbottomSpec.put("type", filter.getTopBottomType().equals(TopBottomFilterType.TOP) ? "topcount" : "bottomcount");
		topOrbottomSpec.put("value", Integer.toString(filter.getDomainSize()));
		return topOrbottomSpec;
	}

	private static JSONArray makeContext(String idForExpression) {

		JSONArray context = new JSONArray();
		JSONObject contextItem = new JSONObject();
		contextItem.put("itemId", idForExpression);
		context.add(contextItem);

		return context;
	}

	private static JSONObject makeSelectionJSON(String operation, Optional<JSONObject> topBottomSpec,
			Optional<JSONObject> sort) {
		// topBottom and sort keys appear only when their Optional is present, so a keep selection
		// carries no sort and an order selection carries no topBottom.
		JSONObject selection = new JSONObject();
		selection.put("operation", operation);

		if (topBottomSpec.isPresent()) {
			selection.put("topBottom", topBottomSpec.get());
		}
		if (sort.isPresent()) {
			selection.put("sort", sort.get());
		}

		return selection;
	}

	/**
	 * Each id is id_ plus a random number, redrawn while it already appears in the list, so ids
	 * are distinct within one call but not across calls. n of 0 returns an empty list. The
	 * contains check is linear, so the work grows with the square of n.
	 */
	private static List<String> generateUniqueIdsForSelection(int n) {
		List<String> uniqueList = new ArrayList<String>();

		for (int uniqueId = 0; uniqueId < n; uniqueId++) {
			String idString;

			do {
				long id = Math.round(randomizer.nextDouble() * BIG_NUMBER);
				idString = "id_" + id;
			} while (uniqueList.contains(idString));

			uniqueList.add(idString);

		}

		return uniqueList;

	}

	private static List<List<Value>> parseMultiMeasureResponse(String response) {
		JSONObject json;
		try {
			json = JSONObject.parse(response);
		} catch (IOException e) {
			LOGGER.error("Error parsing top/bottom query response", e);
			// An unparseable response yields an empty row list rather than an exception, so the
			// caller sees no values.
			return Collections.emptyList();
		}
		JSONArray dataItems = (JSONArray) json.get(JSON_DATAITEMS);
		JSONArray data = (JSONArray) json.get(JSON_DATA);

		return parseData(dataItems, data);
	}

	/**
	 * Each element of data holds a "pt" array with one entry per projection. A JSONObject entry
	 * carries a numeric "v", which becomes a DoubleValue. A Long entry is an index into the items
	 * of the response data item at the same position j; the label is the "u" of that item's first
	 * "t" element. Example: pt [{"v": 12.5}, 2] gives DoubleValue 12.5, then the label at
	 * dataItems[1].items[2].t[0].u. Entries of any other type are skipped, which makes that row
	 * shorter.
	 */
	private static List<List<Value>> parseData(JSONArray dataItems, JSONArray data) {
		List<List<Value>> map = new ArrayList<List<Value>>();

		for (int y = 0; y < data.size(); y++) {
			map.add(new ArrayList<Value>());
			JSONObject ptProp = (JSONObject) data.get(y);
			JSONArray pt = (JSONArray) ptProp.get("pt");

			for (int j = 0; j < pt.size(); j++) {
				Object v1 = pt.get(j);
				if (v1 instanceof JSONObject) {
					JSONObject v1Cast = (JSONObject) v1;
					// Read as any number: an aggregate such as an average is fractional.
					Number value1Double = (Number) v1Cast.get("v");
					DoubleValue value1 = new DoubleValue(value1Double.doubleValue());
					map.get(y).add(value1);
				} else if (v1 instanceof Long) {
					int index = ((Long) v1).intValue();
					JSONObject itemObj = (JSONObject) dataItems.get(j);
					JSONArray items = (JSONArray) itemObj.get("items");
					JSONObject labelObj = (JSONObject) items.get(index);
					JSONArray t = (JSONArray) labelObj.get("t");
					JSONObject tArr = (JSONObject) t.get(0);
					String label = (String) tArr.get("u");
					StringValue labelValue = new StringValue(label);

					map.get(y).add(labelValue);
				}

			}
		}

		return map;
	}

	/**
	 * Only measure data items are given an aggregate key; attribute data items have none.
	 */
	private static JSONObject makeDataItemJSON(String id, String itemId, Optional<String> aggregate) {
		JSONObject dataItem = new JSONObject();
		dataItem.put("id", id);
		dataItem.put("itemId", itemId);

		if (aggregate.isPresent()) {
			dataItem.put("aggregate", aggregate.get());
		}
		return dataItem;
	}

	private static String getQueryableAggregation(ColumnInfo aggregatedMeasure) {
		// Stays "none" when the column has no semantic info or no default aggregation. Otherwise
		// each enum constant maps to its query name, for example AVERAGE to avg and COUNT_DISTINCT
		// to countdistinct.
		String aggregateFunction = "none";
		if (aggregatedMeasure.getSemanticInfo() != null
				&& aggregatedMeasure.getSemanticInfo().getDefaultAggregation() != null) {
			switch (aggregatedMeasure.getSemanticInfo().getDefaultAggregation()) {
			case SUM:
				aggregateFunction = "sum";
				break;
			case AVERAGE:
				aggregateFunction = "avg";
				break;
			case COUNT:
				aggregateFunction = "count";
				break;
			case COUNT_DISTINCT:
				aggregateFunction = "countdistinct";
				break;
			case MAXIMUM:
				aggregateFunction = "max";
				break;
			case MINIMUM:
				aggregateFunction = "min";
				break;
			case NONE:
				aggregateFunction = "none";
				break;
			default:
				aggregateFunction = "none";
				break;
			}
		}
		return aggregateFunction;
	}
}
