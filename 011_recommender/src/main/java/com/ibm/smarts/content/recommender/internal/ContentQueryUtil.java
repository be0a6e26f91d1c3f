/*
 * Builds JSON query specs for a dataset service, sends them through the datasets client from the
 * client manager, and turns the replies into value/display pairs or measure-to-value maps. Three
 * query paths exist: a top/bottom ranking of a grouping column by an aggregated measure under
 * caller filters, a fully ordered list split into quartiles, and a one-row read of several
 * aggregated measures restricted to chosen values. Each spec has version, dataItems, projections,
 * limit, an empty queryHints object and, for two paths, filters. Every data item gets a random id,
 * and that same id is listed in projections. Replies are parsed from their dataItems items or from
 * the first data row.
 */
package com.ibm.smarts.content.recommender.internal;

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
import com.ibm.smarts.content.recommender.api.ContentException;
import com.ibm.smarts.content.recommender.internal.util.Pair;
import com.ibm.smarts.core.exceptions.InternalException;
import com.ibm.smarts.core.rest.client.util.JaxRs20Exceptions;
import com.ibm.smarts.schema.AggregationType;
import com.ibm.smarts.schema.ColumnInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.stream.Collectors;

import javax.ws.rs.WebApplicationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds per-instance state: the client manager and the module and source identifiers used on every
 * query, plus one Random shared by both id generators.
 */
public class ContentQueryUtil {

    /**
     * Sent as the "limit" value of every spec this class builds, including the quartile query,
     * whose split therefore covers only the rows the service returns.
     */
    private static final int queryLimit = 3000;
    /**
     * Upper bound for random data item ids: Math.round(nextDouble() * BIG_NUMBER) yields whole
     * numbers from 0 to 10000000 inclusive, so a 0.5 draw becomes id5000000.
     */
    private static final long BIG_NUMBER = 10000000;
    Random randomizer = new Random();
    SmartsCaClientManager clientManager;
    /**
     * moduleId and sourceType are passed unchanged as the first two arguments of every getData
     * call.
     */
    private String moduleId;
    private String sourceType;

    private static final String JSON_VERSION = "version";
    private static final String JSON_DATAITEMS = "dataItems";
    private static final String JSON_DATA = "data";
    private static final String JSON_PROJECTIONS = "projections";
    private static final String JSON_LIMIT = "limit";
    private static final String JSON_QUERYHINTS = "queryHints";
    private static final String JSON_SELECTION = "selection";
    private static final String JSON_FILTERS = "filters";

    private static final String IN = "in";
    private static final String NOT_IN = "notin";

    private static final Logger LOGGER = LoggerFactory.getLogger(ContentQueryUtil.class);


    public ContentQueryUtil(SmartsCaClientManager clientManager, String moduleId, String sourceType) {
        this.clientManager = clientManager;
        this.moduleId = moduleId;
        this.sourceType = sourceType;
    }

    /**
     * Builds a top/bottom spec, runs it and returns (value, display name) pairs for the grouping
     * column. Client and service failures are logged and rethrown as ContentException, unlike the
     * other query methods, which log and return empty results. A reply that cannot be parsed as
     * JSON still yields an empty list without an exception.
     */
    public List<Pair<String, String>> getQueriedValuesFromFilters(List<BaseFilter> baseFilters, Pair<String, AggregationType> aggregatedMeasure, String groupedByIdForExpr, TopBottomFilter filter, int numItemsToReturn) {
        try {
            String querySpec = generateQuerySpecFromFilters(baseFilters, groupedByIdForExpr, filter, numItemsToReturn, aggregatedMeasure);

            String response = clientManager.getDatasetsClient().getData(moduleId, sourceType, querySpec);
            return parseTopOrBottomResponse(response);


        } catch (JaxRs20Exceptions.ResponseProcessingException | WebApplicationException | InternalException e) {
            LOGGER.error("Error querying data for top/bottom content recommendations", e);
            throw new ContentException(SmartsStatus.UNABLE_TO_GET_TOP_BOTTOM);
        }

    }


    /**
     * The spec keys are filled in a fixed shape. Data items and projections come from the grouping
     * column and the measure. Filters come from the caller's filters, and an empty filter list
     * gives an empty "filters" array.
     */
    private String generateQuerySpecFromFilters(List<BaseFilter> baseFilters, String groupedByIdForExpr, TopBottomFilter filter, int n, Pair<String, AggregationType> aggregatedMeasure) {
        JSONObject querySpec = new JSONObject();
        JSONArray dataItems = new JSONArray();
        JSONArray projections = new JSONArray();
        JSONArray filters = new JSONArray();
        generateSpecForDataItemsProjections(dataItems,  projections,  groupedByIdForExpr,  filter,  n, aggregatedMeasure);
        generateSpecForFilters(filters, baseFilters);

        querySpec.put(JSON_VERSION, "1");
        querySpec.put(JSON_DATAITEMS, dataItems);
        querySpec.put(JSON_PROJECTIONS, projections);
        querySpec.put(JSON_LIMIT, ContentQueryUtil.queryLimit);
        querySpec.put(JSON_QUERYHINTS, new JSONObject());
        querySpec.put(JSON_FILTERS, filters);

        return querySpec.toString();
    }


    /**
     * Returns its results by appending to the three caller-supplied lists rather than through a
     * return value. On a client or service failure the error is only logged, and the lists are
     * left untouched.
     */
    public void getTopAndBottomQuartile(ColumnInfo aggregatedMeasure, String groupedByIdForExpr, List<Pair<String, String>> topQuartile, List<Pair<String, String>> bottomQuartile, List<Pair<String, String>> middle) {

        try {
            String spec = generateOrderedQuerySpec(groupedByIdForExpr, aggregatedMeasure);
            String response = clientManager.getDatasetsClient().getData(moduleId, sourceType, spec);
            parseQuartiles(response, topQuartile, bottomQuartile, middle);

        } catch (JaxRs20Exceptions.ResponseProcessingException | WebApplicationException | InternalException e) {
            LOGGER.error("Error querying data for top/bottom content recommendations", e);
        }

    }

    /**
     * Chooses the values used to restrict the column. Explicit inclusion values win. Only when
     * there are none does the method fall back to the filter condition's values. With neither, it
     * returns an empty map and runs no query.
     */
    public Map<String, String> getMeasuresByInclusion(List<ColumnInfo> aggregatedMeasures, InclusionExclusionFilter inclusionExclusionFilter) {

        if (!inclusionExclusionFilter.getInclusionValues().isEmpty()) {
            return getMeasuresByInclusion(aggregatedMeasures, inclusionExclusionFilter.getColumnId(), inclusionExclusionFilter.getInclusionValues().stream().map(i -> i.getUniqueValue()).collect(Collectors.toList()));
        } else if (inclusionExclusionFilter.getFilterCondition() != null && !inclusionExclusionFilter.getFilterCondition().getValues().isEmpty()) {
            // Only the condition's values are passed on. generateFilters always uses the plain
            // "in" operator, so the condition type and its ignore-case setting do not reach this
            // query.
            return getMeasuresByInclusion(aggregatedMeasures, inclusionExclusionFilter.getColumnId(), inclusionExclusionFilter.getFilterCondition().getValues().stream().collect(Collectors.toList()));
        }

        return Collections.emptyMap();
    }

    /**
     * Runs one query for several measures restricted to includedValues on column inclusionOn. It
     * returns the measure item id mapped to its value as text, or an empty map after logging a
     * client or service failure.
     */
    public Map<String, String> getMeasuresByInclusion(List<ColumnInfo> aggregatedMeasures, String inclusionOn, List<String> includedValues) {

        try {
            String spec = generateMultiMeasureQuerySpec(aggregatedMeasures, inclusionOn, includedValues);
            String response = clientManager.getDatasetsClient().getData(moduleId, sourceType, spec);
            return parseMultiMeasureResponse(response);
        } catch (JaxRs20Exceptions.ResponseProcessingException | WebApplicationException | InternalException e) {
            LOGGER.error("Error querying data for top/bottom content recommendations", e);
        }
        return Collections.emptyMap();
    }

    private String generateMultiMeasureQuerySpec(List<ColumnInfo> aggregatedMeasures, String filterOn, List<String> inclusionValues) {

        JSONObject querySpec = new JSONObject();
        JSONArray dataItems = new JSONArray();
        JSONArray projections = new JSONArray();
        generateSpecForOrderedDataItemsProjections(dataItems, projections, aggregatedMeasures);

        querySpec.put(JSON_VERSION, "1");
        querySpec.put(JSON_DATAITEMS, dataItems);
        querySpec.put(JSON_PROJECTIONS, projections);
        querySpec.put(JSON_LIMIT, ContentQueryUtil.queryLimit);
        querySpec.put(JSON_QUERYHINTS, new JSONObject());

        // Unlike the top/bottom path, the filter here is the single "in" filter built from the
        // values list, not one derived from BaseFilter objects.
        JSONArray filters = generateFilters(inclusionValues, filterOn);
        querySpec.put(JSON_FILTERS, filters);

        return querySpec.toString();
    }

    /**
     * Public builder for the quartile query. It has no "filters" key, so every group in the source
     * is ranked.
     */
    public String generateOrderedQuerySpec(String groupedByIdForExpr, ColumnInfo aggregatedMeasure) {
        JSONObject querySpec = new JSONObject();
        JSONArray dataItems = new JSONArray();
        JSONArray projections = new JSONArray();
        generateSpecForOrderedDataItemsProjections(dataItems, projections, groupedByIdForExpr, aggregatedMeasure);

        querySpec.put(JSON_VERSION, "1");
        querySpec.put(JSON_DATAITEMS, dataItems);
        querySpec.put(JSON_PROJECTIONS, projections);
        querySpec.put(JSON_LIMIT, ContentQueryUtil.queryLimit);
        querySpec.put(JSON_QUERYHINTS, new JSONObject());
        return querySpec.toString();

    }

    /**
     * Writes a one-element "selection" array holding an order operation with the given sort type
     * and priority, replacing any selection the item already had.
     */
    private void addSelectionToDataItem(JSONObject dataItem, int priority, String sortType) {
        //add selection
        JSONArray selection1Array = new JSONArray();
        JSONObject selection1 = new JSONObject();
        selection1.put("operation", "order");
        JSONObject sort1 = new JSONObject();
        sort1.put("type", sortType);
        sort1.put("priority", priority);
        selection1.put("sort", sort1);
        selection1Array.add(selection1);

        dataItem.put("selection", selection1Array);
    }

    /**
     * Builds two items: the grouping column with no aggregate and the measure with its default
     * aggregation, falling back to "none". Both ids are projected in that order, so the grouping
     * column comes first in the reply.
     */
    private void generateSpecForOrderedDataItemsProjections(JSONArray dataItems, JSONArray projections, String itemId, ColumnInfo aggregatedMeasure) {

        Pair<String, String> uniqueIds = generateUniqueIdsForSelection();
        JSONObject dataItem1 = makeDataItemJSON(uniqueIds.getLeft(), itemId, Optional.empty());
        JSONObject dataItem2 = makeDataItemJSON(uniqueIds.getRight(), aggregatedMeasure.getIdForExpression(), Optional.of(getQueryableAggregation(aggregatedMeasure)));
        dataItems.add(dataItem1);
        dataItems.add(dataItem2);

        // The measure's descending sort gets priority 0 and the grouping column's ascending sort
        // priority 1. parseQuartiles treats the start of the returned list as the top quartile, so
        // it depends on the order the service applies for these priorities.
        addSelectionToDataItem(dataItem1, 1, "asc");
        addSelectionToDataItem(dataItem2, 0, "desc");

        projections.add(uniqueIds.getLeft());
        projections.add(uniqueIds.getRight());

    }

    /**
     * Builds one aggregated data item per measure and no grouping item. parseData relies on the
     * order here: the i-th projected id should line up with the i-th value in the reply's row.
     */
    private void generateSpecForOrderedDataItemsProjections(JSONArray dataItems, JSONArray projections, List<ColumnInfo> aggregatedMeasures) {

        List<String> uniqueIds = generateUniqueIdsForSelection(aggregatedMeasures.size());

        for (int dataItemIdx = 0; dataItemIdx < aggregatedMeasures.size(); dataItemIdx++) {
            String uniqueId = uniqueIds.get(dataItemIdx);
            ColumnInfo measure = aggregatedMeasures.get(dataItemIdx);
            JSONObject dataItem = makeDataItemJSON(uniqueId, measure.getIdForExpression(), Optional.of(getQueryableAggregation(measure)));
            dataItems.add(dataItem);
            // The sort priority equals the list index, so three measures get priorities 0, 1 and
            // 2, all ascending.
            addSelectionToDataItem(dataItem, dataItemIdx, "asc");
            projections.add(uniqueId);

        }
    }

    /**
     * Draws ids until n distinct "id<number>" strings exist, retrying on a repeat. n = 0 returns
     * an empty list, and the result order matches the measure order it is zipped with.
     */
    private List<String> generateUniqueIdsForSelection(int n) {
        List<String> uniqueList = new ArrayList<>();
        //get a unique number
        for (int uniqueId = 0; uniqueId < n; uniqueId++) {
            while (true) {

                long id = Math.round(randomizer.nextDouble() * BIG_NUMBER);
                String idString = "id" + id;
                if (!uniqueList.contains(idString)) {
                    uniqueList.add(idString);
                    break;
                }
            }

        }

        return uniqueList;
    }

    /**
     * A reply that is not valid JSON is logged and yields an empty map rather than an exception.
     */
    private Map<String, String> parseMultiMeasureResponse(String response) {
        JSONObject json;
        try {
            json = JSONObject.parse(response);
        } catch (IOException e) {
            LOGGER.error("Error parsing top/bottom query response", e);
            return Collections.emptyMap();
        }

        // Measure ids are read from the reply's own dataItems, not from the ids generated for the
        // request.
        JSONArray dataItems = (JSONArray) json.get(JSON_DATAITEMS);
        JSONArray data = (JSONArray) json.get(JSON_DATA);
        return parseData(dataItems, data);
    }

    /**
     * Maps each measure's itemClass "u" to the value at the same index in the first data row's
     * "pt" array. This assumes the response keeps data item order. An empty or missing "data"
     * array yields an empty map, and a null "v" throws NullPointerException.
     */
    private Map<String, String> parseData(JSONArray dataItems, JSONArray data) {
        Map<String, String> dataMap = new HashMap<>();
        if (data == null || data.isEmpty()) {
            return dataMap;
        }
        JSONObject dataEl = (JSONObject) data.get(0);
        JSONArray ptArray = (JSONArray) dataEl.get("pt");
        for (int dataItemId = 0; dataItemId < dataItems.size(); dataItemId++) {
            JSONObject dataItem = (JSONObject) dataItems.get(dataItemId);
            JSONObject itemClass = (JSONObject) dataItem.get("itemClass");
            JSONArray h = (JSONArray) itemClass.get("h");
            JSONObject hItem = (JSONObject) h.get(0);
            String itemId = (String) hItem.get("u");

            JSONObject pt = (JSONObject) ptArray.get(dataItemId);
            Object v = pt.get("v");
            dataMap.put(itemId, v.toString());
        }
        return dataMap;
    }

    /**
     * Splits the ordered groups into a top quarter, a bottom quarter and the middle by appending
     * to the caller's lists. With fewer than two groups, or an unparsable reply, nothing is added.
     */
    private void parseQuartiles(String response, List<Pair<String, String>> topQuartiles, List<Pair<String, String>> bottomQuartiles, List<Pair<String, String>> middle) {
        JSONObject json;
        try {
            json = JSONObject.parse(response);
        } catch (IOException e) {
            LOGGER.error("Error parsing top/bottom query response", e);
            return;
        }

        List<Pair<String, String>> dataItems = parseDataItems((JSONArray) json.get(JSON_DATAITEMS));
        if (dataItems.size() <= 1) {
            return;
        }
        // Integer division: 10 groups give a quartile size of 2, so top gets indices 0–1, bottom
        // 8–9 and middle 2–7. 3 groups give size 0, so top and bottom stay empty and all three go
        // to middle.
        int quartileSize = dataItems.size() / 4;
        topQuartiles.addAll(dataItems.subList(0, quartileSize));
        bottomQuartiles.addAll(dataItems.subList(dataItems.size() - quartileSize, dataItems.size()));
        middle.addAll(dataItems.subList(quartileSize, dataItems.size() - quartileSize));
    }

    /**
     * Builds a one-element filter array: a "pre" filter whose expression matches itemId against
     * every given value with "in". An empty values list still yields a filter, with an empty
     * "values" array.
     */
    private JSONArray generateFilters(List<String> includedValues, String itemId) {

        JSONArray filterArray = new JSONArray();
        JSONObject filter = new JSONObject();
        filter.put("type", "pre");

        JSONObject expression = new JSONObject();
        expression.put("operator", "in");
        expression.put("itemId", itemId);
        JSONArray valuesArray = new JSONArray();
        for (String includedValue : includedValues) {
            valuesArray.add(includedValue);
        }
        expression.put("values", valuesArray);

        filter.put("expression", expression);

        filterArray.add(filter);
        return filterArray;
    }

    /**
     * Converts caller filters into spec filters and appends them to the given array. Only
     * inclusion/exclusion and numeric filter types are used, and any other type is dropped.
     */
    private void generateSpecForFilters(JSONArray filters, List<BaseFilter> baseFilters) {
        // Grouping by type means every inclusion filter is written before every numeric filter,
        // whatever the input order.
        List<BaseFilter> inclusionExclusionFilters = baseFilters.stream().filter(f -> f.getType().equals(FilterType.INCLUSION_EXCLUSION)).collect(Collectors.toList());
        List<BaseFilter> numericFilters = baseFilters.stream().filter(f -> f.getType().equals(FilterType.NUMERIC)).collect(Collectors.toList());

        for (BaseFilter inclFilter : inclusionExclusionFilters) {
            try {
                InclusionExclusionFilter filter = inclFilter.toInclusionExclusionFilter();
                JSONObject inclFilterSpec = makeInclusionFilterSpec(filter);
                filters.add(inclFilterSpec);
            } catch (FilterTypeConversionException e) {
                // A filter that fails conversion is logged and skipped, so the query still runs
                // with the remaining filters.
                LOGGER.error("Failed to convert base filter to Inclusion Filter", e);
            }
        }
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
     * Turns a numeric filter into a single-value comparison. An operator outside the four mapped
     * cases leaves the operator as null in the spec.
     */
    private JSONObject makeNumericFilterSpec(NumericFilter numFilter) {

        String itemId = numFilter.getColumnId();
        String operator = getOperatorFromNumericOperator(numFilter.getOperator());

        String value = numFilter.getValue();

        JSONObject expressionForNumeric = makeExpressionForNumeric(operator, itemId, value);
        JSONObject filterJson = new JSONObject();

        // The filter type defaults to pre-aggregation. It changes only when the filter names an
        // aggregation that has its own pre/post setting.
        PreOrPostAggregation preOrPostAggregation = PreOrPostAggregation.PRE;
        if (numFilter.getFilterAggregation() != null && numFilter.getFilterAggregation().getPreOrPostAggregation() != null) {
            preOrPostAggregation = numFilter.getFilterAggregation().getPreOrPostAggregation();
        }

        // The enum name is lower-cased, so PRE is written as "pre" and POST as "post".
        filterJson.put("type", preOrPostAggregation.name().toLowerCase());
        filterJson.put("expression", expressionForNumeric);

        return filterJson;
    }

    private JSONObject makeExpressionForNumeric(String operator, String itemId, String value) {
        JSONObject expressionJson = new JSONObject();
        JSONArray valuesArray = new JSONArray();
        valuesArray.add(value);
        expressionJson.put("operator", operator);
        expressionJson.put("itemId", itemId);
        expressionJson.put("values", valuesArray);

        return expressionJson;
    }

    /**
     * An inclusion filter can carry both an explicit value list and a text condition. Each becomes
     * its own expression, and both are combined under "or" when present.
     */
    private JSONObject makeInclusionFilterSpec(InclusionExclusionFilter inclFilter) {
        String itemId = inclFilter.getColumnId();
        List<String> inclValues = inclFilter.getInclusionValues().stream().map(val -> val.getUniqueValue()).collect(Collectors.toList());
        JSONObject expressionForInclValues = null;
        JSONObject expressionForFilterCondition = null;
        if (!inclValues.isEmpty()) {
            // With the invert flag the value list uses "notin" instead of negating the expression.
            // The text condition below is negated with a "not" wrapper instead.
            String operator = inclFilter.getInvertFlag() ? NOT_IN : IN;
            expressionForInclValues = makeExpressionForInclusion(operator, itemId, inclValues, null, Optional.empty());
        }
        if (inclFilter.getFilterCondition() != null) {
            FilterCondition filterCondition = inclFilter.getFilterCondition();
            String operator = getOperatorFromCategoricalCondition(filterCondition.getCondition());
            Boolean ignoreCase = filterCondition.getIgnoreCase();
            List<String> values = filterCondition.getValues();
            // Condition values are marked with valueType "display", while explicit inclusion
            // values get a null valueType.
            JSONObject expression = makeExpressionForInclusion(operator, itemId, values, "display", Optional.of(ignoreCase));

            if (inclFilter.getInvertFlag()) {
                //need to use a NOT
                expressionForFilterCondition = new JSONObject();
                expressionForFilterCondition.put("not", expression);
            } else {
                expressionForFilterCondition = expression;
            }
        }

        JSONObject filterJson = new JSONObject();
        filterJson.put("type", PreOrPostAggregation.PRE.name().toLowerCase());
        // Example: values [a, b] plus a contains "x" condition, both inverted, give {or: [notin
        // [a, b], {not: contains x}]}. A filter with neither part still returns a "pre" filter
        // with no "expression" key.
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
     * ignoreCase is written only when present, so explicit value-list expressions never carry that
     * key.
     */
    private JSONObject makeExpressionForInclusion(String operator, String itemId, List<String> inclValues, String valueType, Optional<Boolean> ignoreCase) {
        JSONObject expressionJson = new JSONObject();
        JSONArray inclValuesArray = new JSONArray();
        inclValuesArray.addAll(inclValues);
        expressionJson.put("operator", operator);
        expressionJson.put("itemId", itemId);
        expressionJson.put("values", inclValuesArray);
        expressionJson.put("valueType", valueType);
        if (ignoreCase.isPresent()) {
            expressionJson.put("ignoreCase", ignoreCase.get());
        }
        return expressionJson;
    }

    /**
     * Maps a text condition to its operator string. EQUALS uses "in", the same operator as value
     * lists, and any unmapped condition gives null.
     */
    private String getOperatorFromCategoricalCondition(CategoricalFilterCondition categoricalCondition) {
        switch (categoricalCondition) {
            case BEGINS_WITH:
                return "beginswith";
            case ENDS_WITH:
                return "endswith";
            case CONTAINS:
                return "contains";
            case EQUALS:
                return "in";
            default:
                return null;
        }
    }

    /**
     * Maps the four comparison operators to their short forms. Any other operator yields null.
     */
    private String getOperatorFromNumericOperator(NumericOperator numericOperator) {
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
                return null;
        }
    }


    /**
     * Builds the top/bottom request. Both the keep selection, which limits to n entries of the
     * requested type, and the order selection are attached to the grouping column item. Both use
     * the measure and its aggregation as context, so groups are ranked by the aggregated measure.
     */
    private void generateSpecForDataItemsProjections(JSONArray dataItems, JSONArray projections, String groupedByIdForExpr, TopBottomFilter filter, int n, Pair<String, AggregationType> aggregatedMeasure) {

        Pair<String, String> uniqueIds = generateUniqueIdsForSelection();

        JSONObject dataItem1 = makeDataItemJSON(uniqueIds.getLeft(), groupedByIdForExpr, Optional.empty());
        JSONObject dataItem2 = makeDataItemJSON(uniqueIds.getRight(), aggregatedMeasure.getLeft(), Optional.of(getQueryableAggregation(aggregatedMeasure.getRight())));
        dataItems.add(dataItem1);
        dataItems.add(dataItem2);

        JSONArray selection = new JSONArray();
        JSONObject topOrbottomSpec = makeTopOrBottomSpec(filter, n);
        JSONArray context = makeContext(aggregatedMeasure);
        // The keep selection comes first in the array, ahead of the ordering selection.
        JSONObject selection1 = makeSelectionJSON("keep", Optional.of(topOrbottomSpec), context, Optional.empty());
        selection.add(selection1);


        JSONObject sort = makeSort();
        JSONObject selection2 = makeSelectionJSON("order", Optional.empty(), context, Optional.of(sort));
        selection.add(selection2);


        // Only the grouping item gets a selection. The measure item is projected but has none of
        // its own.
        dataItem1.put("selection", selection);
        projections.add(uniqueIds.getLeft());
        projections.add(uniqueIds.getRight());

    }

    private JSONObject makeSort() {
        JSONObject sort = new JSONObject();
        sort.put("type", "desc");
        sort.put("by", "value");
        sort.put("priority", 1);
        return sort;
    }

    /**
     * The type string comes from the filter itself, and value is the requested count n.
     */
    private JSONObject makeTopOrBottomSpec(TopBottomFilter filter, int n) {
        JSONObject topOrbottomSpec = new JSONObject();
        topOrbottomSpec.put("type", filter.getFilterStringType());
        topOrbottomSpec.put("value", n);
        return topOrbottomSpec;
    }

    /**
     * The context always holds exactly one entry: the measure id and its aggregation name, with
     * unknown or null aggregations written as "none".
     */
    private JSONArray makeContext(Pair<String, AggregationType> aggregatedMeasure) {
        JSONArray context = new JSONArray();
        JSONObject contextItem = new JSONObject();
        contextItem.put("itemId", aggregatedMeasure.getLeft());
        contextItem.put("aggregate", getQueryableAggregation(aggregatedMeasure.getRight()));
        context.add(contextItem);
        return context;
    }

    /**
     * The optional parts are left out when empty, so a keep selection has no "sort" key and an
     * order selection has no "topBottom" key.
     */
    private JSONObject makeSelectionJSON(String operation, Optional<JSONObject> topBottomSpec, JSONArray context, Optional<JSONObject> sort) {
        JSONObject selection = new JSONObject();
        selection.put("operation", operation);
        if (topBottomSpec.isPresent()) {
            selection.put("topBottom", topBottomSpec.get());
        }
        selection.put("context", context);
        if (sort.isPresent()) {
            selection.put("sort", sort.get());
        }
        return selection;
    }

    /**
     * The "aggregate" key is written only when given, which marks the item as an unaggregated
     * grouping column.
     */
    private JSONObject makeDataItemJSON(String id, String itemId, Optional<String> aggregate) {
        JSONObject dataItem = new JSONObject();
        dataItem.put("id", id);
        dataItem.put("itemId", itemId);
        if (aggregate.isPresent()) {
            dataItem.put("aggregate", aggregate.get());
        }
        return dataItem;
    }

    /**
     * Draws two numbers and redraws the second until it differs from the first.
     */
    private Pair<String, String> generateUniqueIdsForSelection() {
        //get a unique number
        long id1Long = Math.round(randomizer.nextDouble() * BIG_NUMBER);
        long id2Long = 0;
        do {
            id2Long = Math.round(randomizer.nextDouble() * BIG_NUMBER);
        } while (id2Long == id1Long);
        String id1 = "id" + id1Long;
        // The ids use different prefixes, "id" and "id_", so even the same number would give two
        // distinct strings.
        String id2 = "id_" + id2Long;
        return new Pair<>(id1, id2);
    }


    /**
     * Uses the column's default aggregation when its semantic info provides one. Otherwise it
     * returns "none".
     */
    private String getQueryableAggregation(ColumnInfo aggregatedMeasure) {
        if (aggregatedMeasure.getSemanticInfo() != null && aggregatedMeasure.getSemanticInfo().getDefaultAggregation() != null) {
            return getQueryableAggregation(aggregatedMeasure.getSemanticInfo().getDefaultAggregation());
        }

        return "none";

    }

    /**
     * Maps the aggregation enum to the query's names, for example AVERAGE to "avg" and
     * COUNT_DISTINCT to "countdistinct". Null or any unlisted type gives "none".
     */
    private String getQueryableAggregation(AggregationType aggregationType) {
        if (aggregationType != null) {
            switch (aggregationType) {
                case SUM:
                    return "sum";
                case AVERAGE:
                    return "avg";
                case COUNT:
                    return "count";
                case COUNT_DISTINCT:
                    return "countdistinct";
                case MAXIMUM:
                    return "max";
                case MINIMUM:
                    return "min";
                default:
                    return "none";
            }
        }
        return "none";
    }


    private List<Pair<String, String>> parseTopOrBottomResponse(String response) {
        List<Pair<String, String>> dataValues = new ArrayList<>();

        JSONObject json;
        try {
            json = JSONObject.parse(response);
        } catch (IOException e) {
            LOGGER.error("Error parsing top/bottom query response", e);
            return dataValues;
        }

        // Only "dataItems" is read here. The reply's "data" rows are not used on this path.
        return parseDataItems((JSONArray) json.get(JSON_DATAITEMS));

    }

    /**
     * Reads only the first data item's "items", which is the grouping column because it is added
     * first, and keeps the order in which the service returned them.
     */
    private List<Pair<String, String>> parseDataItems(JSONArray dataItems) {
        List<Pair<String, String>> dataValues = new ArrayList<>();

        if (dataItems != null && !dataItems.isEmpty()) {
            JSONObject dataItem = (JSONObject) dataItems.get(0);
            JSONArray items = (JSONArray) dataItem.get("items");
            if (items != null) {
                for (Object itemJSON : items) {
                    JSONObject item = (JSONObject) itemJSON;
                    JSONArray tArray = (JSONArray) item.get("t");
                    // Each item contributes its first "t" entry. A missing "t" array makes this
                    // line fail.
                    JSONObject tJSON = (JSONObject) tArray.get(0);
                    //get UID, which is the actual value
                    String u = "";
                    if (tJSON.containsKey("u")) {
                        Object uObj = tJSON.get("u");
                        // A Double value is rendered with Double.toString, so 5 becomes "5.0". Any
                        // other type, or a missing "u", leaves the value as the empty string.
                        if (uObj instanceof Double) {
                            u = Double.toString((double) tJSON.get("u"));
                        } else if (uObj instanceof String) {
                            u = (String) tJSON.get("u");
                        }
                    }
                    // A missing "d" gives an empty display name. Otherwise any value is turned
                    // into text with toString.
                    String displayName = "";
                    if (tJSON.containsKey("d")) {
                        Object uObj = tJSON.get("d");
                        displayName = uObj.toString();
                    }

                    Pair<String, String> dataValue = new Pair<String, String>(u, displayName);
                    dataValues.add(dataValue);

                }
            }
        }
        return dataValues;
    }

}
