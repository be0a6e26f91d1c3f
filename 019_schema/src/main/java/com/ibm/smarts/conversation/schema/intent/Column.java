/*
 * Describes one column an intent refers to: its identity, include and exclude filters, an optional
 * comparison expression, and its order, aggregation and limit. It is built directly or from JSON,
 * then read three ways. getModifiersJSON gives aggregation, order and limit; getFiltersJSON gives
 * filter conditions; getFilterDescription gives readable sentences produced by the NLG library,
 * with a localized fallback. When an expression is set, it replaces the include and exclude
 * filters in both the filter JSON and the descriptions.
 */
package com.ibm.smarts.conversation.schema.intent;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.smarts.conversation.nlu.schema.intent.Aggregator;
import com.ibm.smarts.conversation.nlu.schema.intent.Limit;
import com.ibm.smarts.conversation.nlu.schema.intent.Operator;
import com.ibm.smarts.conversation.nlu.schema.intent.Order;
import com.ibm.smarts.conversation.schema.Messages;
import com.ibm.smarts.conversation.schema.utils.EscapeUtils;
import com.ibm.smarts.generated.parser.ParseException;
import com.ibm.smarts.nlg.api.ISmartsNLGRealiser;
import com.ibm.smarts.nlg.api.SmartsNLGApiImpl;
import com.ibm.smarts.schema.ColumnInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Column contains information about columns/attributes/dimensions referred by a given intent.
 * 
 */
public class Column {
	
	// Attribute ID
	private String id;
	// Dataset ID
	private String datasetId;
	// Column name. Can be used instead of column info
	private String name;
	// ID of the module
	private String moduleId;
	// Full column information. Can be set as replacement for name.
	private ColumnInfo colInfo;
	// If this column is explicitly provided or implicitly found from context
	private boolean isExplicit;
	// List of filters to include (contains operator)
	private List<String> includeFilters;
	// List of filters to exclude (not contains operator)
	private List<String> excludeFilters;
	// Order of the column (ASCending or DESCending)
	private Order order;
	// Column to order by
	private String orderById;
	/**
	 * Display name of the order-by column, used only in descriptions; orderById is what is written
	 * to the modifiers JSON.
	 */
	private String orderByName;
	/**
	 * Written as by_aggregate only when orderById is also set.
	 */
	private Aggregator orderByAggregator;
	// Aggregator to apply to this column
	private Aggregator aggregator;
	// Limit to apply to this column (number or percent)
	private Limit limit;
	// Start and end of the column (e.g. start and end date)
	private long start;
	/**
	 * start and end are only stored, returned and printed by toString; no JSON output includes
	 * them.
	 */
	private long end;
	// Expression operator to apply to this column (e.g. less than or greater than)
	private Operator expressionOperator;
	/**
	 * Paired with expressionOperator and written as the only element of the filter's values array.
	 */
	private String expressionValue;
	
	/**
	 * Key under which each filter object stores its operator.
	 */
	private final static String CONDITION = "condition";
	
	private static final Logger LOGGER = LoggerFactory.getLogger(Column.class);

	/**
	 * Marks the column as explicit; the name, colInfo, filters and modifiers all start unset.
	 */
	public Column(String id, String datasetId, String moduleId) {
		this.id = id;
		this.datasetId = datasetId;
		this.moduleId = moduleId;
		this.isExplicit = true;
	}
	
	/**
	 * Unlike the three-argument form, the caller chooses the explicit flag, and colInfo can supply
	 * the name through getName.
	 */
	public Column(String id, String datasetId, String moduleId, ColumnInfo colInfo, boolean isExplicit) {
		this.id = id;
		this.datasetId = datasetId;
		this.moduleId = moduleId;
		this.colInfo = colInfo;
		this.isExplicit = isExplicit;
	}

	/**
	 * Reads id, isExplicit (default true), name, datasetId, order and limit, plus the aggregator
	 * from "aggregate" or "aggregator", with "aggregate" winning when both are present. Filters,
	 * the expression, start and end are never read from JSON.
	 */
	public Column(JSONObject jsonObject, String moduleId) {
		// The ID is required field
		this.id = (String) jsonObject.get("id");
		this.moduleId = moduleId;
		// Translate the explicit field, if present
		Boolean isExplicit = (Boolean) jsonObject.get("isExplicit");
		if (isExplicit != null)
			this.isExplicit = isExplicit;
		else
			this.isExplicit = true;
		// Set the name, if present
		String name = (String) jsonObject.get("name");
		if (name != null)
			this.name = name;
		// Set the dataset ID, if present
		String datasetId = (String) jsonObject.get("datasetId");
		if (datasetId != null)
			this.datasetId = datasetId;
		// Set the order, if present
		String order = (String) jsonObject.get("order");
		if (order != null)
			this.order = Order.fromValue(order);
		JSONObject jsonLimit = (JSONObject) jsonObject.get("limit");
		if (jsonLimit != null)
			this.limit =  new Limit(jsonLimit);
		// Set the aggregator, if present
		String aggregate = (String) jsonObject.get("aggregate");
		if (aggregate == null)
			aggregate = (String) jsonObject.get("aggregator");
		if (aggregate != null)
			this.aggregator = Aggregator.fromValue(aggregate);
	}
	
	/**
	 * An explicitly set name wins over the ColumnInfo name. A null result makes
	 * getFilterDescription return an empty list.
	 */
	public String getName() {
		if (name != null) {
			return name;
		} else if (colInfo != null) {
			return colInfo.getName();
		}
		return null;
	}
	
	public void setName(String name) {
		this.name = name;
	}

	public void setStart(long start) {
		this.start = start;
	}

	public void setEnd(long end) {
		this.end = end;
	}
	
	public long getStart() {
		return this.start;
	}

	public long getEnd() {
		return this.end;
	}
	
	public String getId() {
		return this.id;
	}
	
	public String getDatasetId() {
		return this.datasetId;
	}
	
	public String getModuleId() {
		return this.moduleId;
	}
	
	public void setOrder(Order order) {
		this.order = order;
	}
	
	
	public void setOrderBy(String orderById, String orderByName, Aggregator orderByAggregator) {
		this.orderById = orderById;
		this.orderByName = orderByName;
		this.orderByAggregator = orderByAggregator;
	}
	
	public Order getOrder() {
		return order;
	}
	
	public void setAggregator(Aggregator aggregator) {
		this.aggregator = aggregator;
	}
	
	public Aggregator getAggregator() {
		return aggregator;
	}
	
	public void setLimit(Limit limit) {
		this.limit = limit;
	}
	
	public Limit getLimit() {
		return limit;
	}

	/**
	 * Only addFilter creates the exclude list, and only when it is adding to it, so a non-null
	 * list means an exclude filter was added.
	 */
	public boolean isExcludeFilter() {
		return excludeFilters != null;
	}
	
	/**
	 * Each list is created lazily, so null means no filter of that kind; duplicate values are
	 * kept.
	 */
	public void addFilter(String filter, boolean isExclude) {
		if (isExclude) {
			if (excludeFilters == null)
				excludeFilters = new ArrayList<String>();
			excludeFilters.add(filter);
		} else {
			if (includeFilters == null)
				includeFilters = new ArrayList<String>();
			includeFilters.add(filter);
		}
	}
	
	/**
	 * Returns the live list, or null when none exists; a null argument throws NullPointerException
	 * when it is unboxed.
	 */
	public List<String> getFilters(Boolean isExclude) {
		return (isExclude) ? this.excludeFilters : this.includeFilters;
	}
	
	private void copyFilters(Column srcItem, boolean isExclude) {
		List<String> srcFilters = srcItem.getFilters(isExclude);
		if (srcFilters != null) {
			for (String filter : srcFilters)
				this.addFilter(filter, isExclude);
		}
	}
	
	/**
	 * copyFilters copies by value all the filters from the srcItem to the
	 * current item.
	 * 
	 * @param srcItem
	 */
	public void copyFilters(Column srcItem) {
		// Goes through addFilter for both kinds, so values are appended to this column's own
		// lists, after any it already holds.
		copyFilters(srcItem, true);
		copyFilters(srcItem, false);
	}
	
	public ColumnInfo getColumnInfo() {
		return colInfo;
	}
	
	public void setColumnInfo(ColumnInfo colInfo) {
		this.colInfo = colInfo;
	}
	
	/**
	 * Generate the JSON modifiers of a column
	 * 
	 * @return JSON modifiers of the given column
	 */
	public JSONObject getModifiersJSON() {
		// A limit without an order is treated as descending; for example, limit 5 alone gives type
		// topcount and value 5.
		JSONObject json = new JSONObject();
		// Set column ID
		json.put("id", this.id);
		// Set the aggregation, if any
		if (aggregator != null)
			json.put("aggregate", this.aggregator.value());
		// Set the order and limit information, if any
		if (this.order != null) {
			putOrderAndLimitInfo(json, this.order, this.limit);
		} else if (this.limit != null) {
			putOrderAndLimitInfo(json, Order.DESC, this.limit);
		}
		return json;
	}
	
	/**
	 * Without a limit the value defaults to the string "10".
	 */
	private void putOrderAndLimitInfo(JSONObject json, Order order, Limit limit) {
		json.put("type", getOrderType(order));
		if (limit != null)
			json.put("value", limit.getNumber());
		else
			json.put("value", "10");
		putOrderByInfo(json);
	}
	
	private void putOrderByInfo(JSONObject json) {
		if (this.orderById != null) {
			json.put("by", this.orderById);
			if (this.orderByAggregator != null)
				json.put("by_aggregate", this.orderByAggregator.value());
		}
	}
	
	/**
	 * Reads the limit field, not a parameter, to decide percent. DESC with a percent limit gives
	 * toppercent; any other order gives bottomcount or bottompercent.
	 */
	private String getOrderType(Order order) {
		boolean isPercent = (limit != null && limit.isPercent());
		if (Order.DESC.equals(order))
			return (isPercent) ? "toppercent" : "topcount";
		else
			return (isPercent) ? "bottompercent" : "bottomcount";
	}
	
	/**
	 * An expression yields exactly one condition. Otherwise up to two conditions follow:
	 * notcontains for exclude values first, then orcontains for include values. A column with
	 * neither gives an empty array.
	 */
	public JSONArray getFiltersJSON() {
		JSONArray filters = new JSONArray();
		if (hasExpression()) {
			JSONObject json = new JSONObject();
			json.put("id", this.id);
			json.put(CONDITION, this.expressionOperator.value());
			JSONArray jsonValues = new JSONArray();
			jsonValues.add(this.expressionValue);
			json.put("values", jsonValues);
			filters.add(json);
		} else {		
			if (excludeFilters != null) {
				JSONObject json = new JSONObject();
				json.put("id", this.id);
				// For now, we always consider ORs
				json.put(CONDITION, "notcontains");
				JSONArray jsonValues = new JSONArray();
				for (String value : excludeFilters)	
					jsonValues.add(value);
				json.put("values", jsonValues);
				filters.add(json);
			}
			if (includeFilters != null) {
				JSONObject json = new JSONObject();
				json.put("id", this.id);
				// For now, we always consider ORs
				json.put(CONDITION, "orcontains");
				JSONArray jsonValues = new JSONArray();
				for (String value : includeFilters)
					jsonValues.add(value);
				json.put("values", jsonValues);
				filters.add(json);
			}
		}
		return filters;
	}
	
	/**
	 * Returns nothing unless the column has a name and is filtered or modified. Filter sentences
	 * come first, then at most one modifier sentence, whose localized key adds ".By" when
	 * orderById is set and then the order. The limit text gets "%" for percent limits, so a 20
	 * percent limit shows "20%"; with no limit it shows "10".
	 */
	public List<String> getFilterDescription() {
		String colName = this.getName();
		if (colName == null || (!isFiltered() && !isModified()))
			return Collections.<String> emptyList();
		
		List<String> descriptions = buildFilterDescriptions(colName);
		
		if (isModified()) {
			String description = null;
			if (order != null) {
				String limitStr = null;
				if (this.limit != null) {
					limitStr = this.limit.getNumber();
					if (this.limit.isPercent())
						limitStr += "%";
				} else {
					limitStr = "10";
				}
				if (orderById != null) 
					description = String.format(Messages.getString("Column.Modifier.By." + order), colName, limitStr, this.orderByName); //$NON-NLS-1$
				else
					description = String.format(Messages.getString("Column.Modifier." + order), colName, limitStr); //$NON-NLS-1$
			} else if (limit != null) {
				String limitStr = limit.getNumber();
				if (orderById != null) 
					description = String.format(Messages.getString("Column.Modifier.By.DESC"), colName, limitStr, this.orderByName); //$NON-NLS-1$
				else
					description = String.format(Messages.getString("Column.Modifier.DESC"), colName, limitStr); //$NON-NLS-1$
			}
		
			// An aggregator alone makes the column modified but produces no modifier sentence.
			if (description != null) descriptions.add(description);
		}
		return descriptions;
	}

	/**
	 * Package-private, and returns an empty list when the column is not filtered. An expression
	 * gives one sentence from a localized key chosen by the operator. Otherwise the NLG realiser
	 * fills a localized pattern with the escaped name and value lists; on ParseException the
	 * matching .Error pattern is formatted with the raw values and the error is logged.
	 */
	List<String> buildFilterDescriptions(String colName)
	{
		List<String> descriptions = new ArrayList<String>();
		if (isFiltered()) {
			String format;	
			List<List<String>> params = new ArrayList<List<String>>();
			String errorFormat = null;
			List<String> errorParams = new ArrayList<String>();

			SmartsNLGApiImpl impl = new SmartsNLGApiImpl();
			
			if (hasExpression()) {
				descriptions.add(String.format(Messages.getString("Column.Filter.Expresion." + expressionOperator), colName, expressionValue)); //$NON-NLS-1$
			} else {
				
				// The name is wrapped in a one-element list so every params entry is a list of
				// strings.
				params.add( Arrays.asList(new String[]{EscapeUtils.nlgRealiser(colName)}) );
				errorParams.add(colName);
					
				// The final else covers exclude-only filters: with no expression, isFiltered
				// guarantees at least one list exists.
				if (this.includeFilters != null && this.excludeFilters != null) {
					format = "Column.Filter.ContainsAndNotContains"; 
    				errorFormat = "Column.Filter.ContainsAndNotContains.Error"; 
					params.add(EscapeUtils.nlgRealiser(this.includeFilters));
					params.add(EscapeUtils.nlgRealiser(this.excludeFilters));
					errorParams.add(String.join(", ", this.includeFilters)); //$NON-NLS-1$
					errorParams.add(String.join(", ", this.excludeFilters)); //$NON-NLS-1$
				} else if (this.includeFilters != null) {
					format = "Column.Filter.Contains"; 
    				errorFormat = "Column.Filter.Contains.Error"; 
					params.add(EscapeUtils.nlgRealiser(this.includeFilters));
					errorParams.add(String.join(", ", this.includeFilters)); //$NON-NLS-1$
				} else {
					format = "Column.Filter.NotContains"; 
    				errorFormat = "Column.Filter.NotContains.Error"; 
					params.add(EscapeUtils.nlgRealiser(this.excludeFilters));
					errorParams.add(String.join(", ", this.excludeFilters)); //$NON-NLS-1$
				}
				try {
					// params is the only element of the Object array, so the realiser receives the
					// whole list of lists as one argument.
					descriptions.add(((ISmartsNLGRealiser) impl).realise(Messages.getString(format), new Object[] { params }));
				} catch (ParseException e) {
					// The fallback fills the pattern in order: name, then comma-joined include
					// values, then exclude values.
					descriptions.add(String.format(Messages.getString(errorFormat), errorParams.toArray()));
					LOGGER.error("NLG Parser error", e);
				}
			}
		}
		return descriptions;
	}

	/**
	 * Any one of aggregator, limit or order counts as a modification.
	 */
	public boolean isModified() {
		return (aggregator != null || limit != null || order != null);
	}

	public boolean isAggregated() {
		return aggregator != null;
	}
	
	public boolean isAggregatedByCountOrDistinct() {
		return (Aggregator.COUNT == aggregator || Aggregator.COUNT_DISTINCT == aggregator);
	}
	
	/**
	 * An expression alone counts as a filter, even with no include or exclude values.
	 */
	public boolean isFiltered() {
		return (includeFilters != null || excludeFilters != null || hasExpression());
	}

	public void setExplicit(boolean isExplicit) {
		this.isExplicit = isExplicit;
	}
	
	public boolean isExplicit() {
		return this.isExplicit;
	}
	
	/**
	 * A non-null operator makes the expression replace the include and exclude filters in the
	 * output; passing null switches it off.
	 */
	public void setExpression(Operator operator, String value) {
		expressionOperator = operator;
		expressionValue = value;
	}
	
	public Operator getExpressionOperator() {
		return expressionOperator;
	}
	
	public String getExpressionValue() {
		return expressionValue;
	}
	
	public boolean hasExpression() {
		return expressionOperator != null;
	}

	@Override
	public String toString() {
		String str = "Column [";
		str += "id: " + this.id;
		str += ", start: " + this.start;
		str += ", end: " + this.end;
		str += ", filtered: " + isFiltered();
		str += ", explicit: " + isExplicit();
		str += "]";
		return str;
	}
	
	/**
	 * Start, end, filters and expression are not written; the aggregator uses the key
	 * "aggregator", which the JSON constructor also reads besides "aggregate".
	 */
	public JSONObject toJSON() {
		JSONObject json = new JSONObject();
		json.put("id", this.id);
		// The name is written even when null, while order, aggregator and limit keys appear only
		// when set.
		json.put("name", this.name);
		json.put("datasetId", this.datasetId);
		json.put("moduleId", this.moduleId);
		json.put("isExplicit", this.isExplicit);
		if (order != null) {
			json.put("order", this.order.value());
		}
		if (aggregator != null) {
			json.put("aggregator", this.aggregator.value());
		}
		if (limit != null) {
			json.put("limit", this.limit.toJSON());
		}
		return json;
	}
}
