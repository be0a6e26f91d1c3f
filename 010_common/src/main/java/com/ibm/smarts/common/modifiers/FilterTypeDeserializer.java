/*
 * Builds filter objects from JSON by two separate routes. The Jackson route, deserialize, reads
 * the whole value as a tree and turns its "type" field into a FilterType. It hands the tree to a
 * private builder for that type, which pulls fields through the shared getter helpers. The builder
 * passes the finished filter the same tree through fromJSON. Missing mandatory fields raise
 * MissingFilterParametersException, which deserialize rethrows wrapped in an IOException. The
 * static create* route instead reads request bodies keyed by "condition", "values", "id" and
 * "type", with lowercase names such as "greaterthan" or "topcount", and returns null rather than
 * throwing when the input is unusable.
 */
package com.ibm.smarts.common.modifiers;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectReader;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.smarts.schema.AggregationType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FilterTypeDeserializer extends StdDeserializer<BaseFilter> {
    /**
     * Keys read from request bodies by the static create* methods; the tree-based builders use
     * COLUMN_ID instead of ID for the column.
     */
    private static final String CONDITION = "condition"; //$NON-NLS-1$
    private static final String ID = "id"; //$NON-NLS-1$

    private static final String VALUES = "values"; //$NON-NLS-1$
    private static final String TYPE = "type"; //$NON-NLS-1$
    // Aggregate Modifier - used in some filters along with Top N / Bottom N filters
    public static final String BY = "by"; //$NON-NLS-1$
    /**
     * Body key whose value, such as "avg", createTopBottomFilter converts through
     * convertModifierToAggregationType.
     */
    public static final String BY_AGGREGATE_MODIFIER  = "by_aggregate"; //$NON-NLS-1$
    public static final String BY_AGGREGATE = "byAggregate"; //$NON-NLS-1$

    /**
     * Accepted aggregate modifier strings; convertModifierToAggregationType maps each one to an
     * AggregationType and any other string to null.
     */
    public static final String MODIFIER_AVG = "avg";
    public static final String MODIFIER_COUNT = "count";
    public static final String MODIFIER_COUNTDISTINCT = "countdistinct"; //$NON-NLS-1$
    public static final String MODIFIER_MIN = "min";
    public static final String MODIFIER_MAX = "max";
    public static final String MODIFIER_SUM = "sum";

	// Contains condition for Inclusion/Exclusion filter
	private static final String ORCONTAINS = "orcontains"; //$NON-NLS-1$
	private static final String NOTCONTAINS = "notcontains"; //$NON-NLS-1$
	// Conditions for Numeric filter
    private static final String GREATER_THAN = "greaterthan"; //$NON-NLS-1$
    private static final String LESS_THAN = "lessthan"; //$NON-NLS-1$

    // Types of top bottom filters
    public static final String TOPCOUNT = "topcount"; //$NON-NLS-1$
    public static final String BOTTOMCOUNT = "bottomcount"; //$NON-NLS-1$
    public static final String TOPPERCENT = "toppercent"; //$NON-NLS-1$
    public static final String BOTTOMPERCENT = "bottompercent"; //$NON-NLS-1$
    private static final String COLUMN_ID = "columnId";

	private static final long serialVersionUID = 3865729629867926646L;

	public FilterTypeDeserializer() {
		super(BaseFilter.class);
	}

	/**
	 * Lets a subclass register itself for a BaseFilter class other than the default one.
	 */
	protected FilterTypeDeserializer(Class<BaseFilter> filterClass) {
		super(filterClass);

	}

	@Override
	public BaseFilter deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException {
		// Reading a full tree first lets each builder look fields up by name in any order and lets
		// fromJSON see the same node afterwards.
		JsonNode node = jp.getCodec().readTree(jp);
		String type = node.get("type").asText(); //$NON-NLS-1$
		FilterType ft = FilterType.GENERIC;
		BaseFilter bf = null;
		try {
			// valueOf needs the exact constant name, e.g. "TOP_BOTTOM", and case matters. An
			// unknown name is rethrown as an IOException so Jackson callers get an I/O failure.
			ft = FilterType.valueOf(type);
		} catch (IllegalArgumentException exc) {
            throw new IOException(exc);
        }

		try {
			switch (ft)	{
			case GENERIC:
				bf = genericFromJSON(node);
				break;
			case INCLUSION_EXCLUSION:
				bf = inclusionExclusionFromJSON(node);
				break;
			case TOP_BOTTOM:
				bf = topBottomFilterfromJSON(node);
				break;
			case NUMERIC:
				bf = numericFilterfromJSON(node);
				break;
			case NUMERICRANGE:
				bf = numericRangeFilterfromJSON(node);
				break;
			case COMPOSITE:
				bf = compositeFromJSON(node);
				break;
			// Any FilterType without a case leaves bf null, so null is returned and fromJSON is
			// skipped.
			default:
				break;
			}
			// The constructor only receives the fields the builder extracted; the filter's own
			// fromJSON then reads the whole node again.
			if (bf != null)
				bf.fromJSON(node);

		} catch (MissingFilterParametersException exc) {
			throw new IOException(exc);
		}

		return bf;
	}

	/**
     * Create a filter from an body
     *
     * @param filter
     * @return filter or null
     */
    public static BaseFilter createFilter( JSONObject filter)
    {
        // Only the numeric and inclusion/exclusion conditions are dispatched here; top/bottom
        // bodies go through createTopBottomFilter. Any other condition gives null.
        String condition = (String) filter.get(CONDITION);

        if ( condition.equals(GREATER_THAN) || condition.equals(LESS_THAN))
            return createNumericFilter(filter);
        if ( condition.equals(ORCONTAINS) || condition.equals(NOTCONTAINS))
            return createInclusionExclusionFilter(filter);

        return null;
    }

	/**
	 * columnId and expression are mandatory and invertFlag defaults to false. filterId and label
	 * are passed as null, leaving fromJSON as the only later step that sees the node.
	 */
	private GenericFilter genericFromJSON(JsonNode node) throws MissingFilterParametersException {
		return new GenericFilter(getJSONValue(node, COLUMN_ID, true),
								null,
								null,
								getJSONValue(node, "expression", true), //$NON-NLS-1$
								getBoolean(node, "invertFlag", false)); //$NON-NLS-1$
	}

	/**
	 * Both value lists default to empty lists when absent. filterCondition is optional and may
	 * reach the constructor as null.
	 */
	private InclusionExclusionFilter inclusionExclusionFromJSON(JsonNode node) throws MissingFilterParametersException, IOException {
		return new InclusionExclusionFilter(getJSONValue(node, COLUMN_ID, true),
											null,
											null,
											getOptionalDataValueList(node, "inclusionValues"), //$NON-NLS-1$
											getOptionalDataValueList(node, "exclusionValues"), //$NON-NLS-1$
											getFilterCondition(node, "filterCondition"), //$NON-NLS-1$
			 								getBoolean(node, "invertFlag", false)); //$NON-NLS-1$
	}

    /**
     * Creates a filter from body
     * @param inclusionExclusionFilter
     * @return InclusionExclusionFilter or null
     */
    public static InclusionExclusionFilter createInclusionExclusionFilter( JSONObject inclusionExclusionFilter)
    {
        String operator = (String)inclusionExclusionFilter.get(CONDITION);
        JSONArray values = (JSONArray)inclusionExclusionFilter.get(VALUES);
        String col = (String)inclusionExclusionFilter.get(ID);

        // Any missing key or an empty values array gives null instead of an exception, so callers
        // must null-check.
        if ( values == null || values.isEmpty() || operator == null || col == null)
            return null;

        // Repeats the check in createFilter because this public method can be called directly with
        // any condition.
        if ( operator.equals(ORCONTAINS) || operator.equals(NOTCONTAINS))
        {
        	List<String> filterConditionValues = new ArrayList<String>();
        	values.forEach(val ->{
        		filterConditionValues.add((String)val);
        	});

            // The arguments follow the same order as in getFilterCondition, so this builds a
            // CONTAINS condition with isInclude true and ignoreCase true.
            FilterCondition filterCondition = new FilterCondition(
            		CategoricalFilterCondition.CONTAINS,
            		filterConditionValues, true, true);

            // For example {"condition":"notcontains","values":["a"],"id":"c"} becomes CONTAINS
            // ["a"] on column c with the invert flag true.
            boolean invertFlag = operator.equals(NOTCONTAINS);
            try {
            	// The explicit inclusion and exclusion lists stay empty because the condition
            	// carries all the values.
            	return new InclusionExclusionFilter(col, null, null,
            			Collections.emptyList(), Collections.emptyList(), filterCondition, invertFlag);
			} catch (MissingFilterParametersException exc) {
				return null;
			}
        }
        return null;
    }

    /**
     * Treats an absent field and an explicit JSON null the same way, so every helper below makes
     * no distinction between the two.
     */
    private boolean isNull(JsonNode node) {
    	if (node != null)
    		return node.isNull();
    	else
    		return true;
    }

	/**
	 * topBottomType is checked first, then method; both need exact enum names. byColumn and
	 * byAggregate are optional, and domainSize becomes 0 when absent. An unknown enum name raises
	 * IllegalArgumentException, which deserialize does not wrap.
	 */
	private TopBottomFilter topBottomFilterfromJSON(JsonNode node) throws MissingFilterParametersException {
		JsonNode topBottomNode = node.get("topBottomType"); //$NON-NLS-1$
		if (!isNull(topBottomNode)) {
			TopBottomFilterType topBottomFilterType =
					TopBottomFilterType.valueOf(topBottomNode.asText());
			JsonNode methodNode = node.get("method"); //$NON-NLS-1$
			if (!isNull(methodNode)) {
				TopBottomFilteringMethod method =
						TopBottomFilteringMethod.valueOf(methodNode.asText());
				String byColumnNode = getJSONValue(node, "byColumn", false); //$NON-NLS-1$
				int domainSize = getIntValue(node, "domainSize"); //$NON-NLS-1$

				JsonNode aggNode = node.get("byAggregate"); //$NON-NLS-1$
				AggregationType aggregationType = null;
				if (!isNull(aggNode)) {
					aggregationType = AggregationType.valueOf(aggNode.textValue());
				}

				return  new TopBottomFilter(getJSONValue(node, COLUMN_ID, true),
										null,
										null,
										topBottomFilterType,
										method,
										byColumnNode,
										domainSize,
										aggregationType);
			} else {
				throw new MissingFilterParametersException("method is mandatory for Top/Bottom filter"); //$NON-NLS-1$

			}
		} else {
			throw new MissingFilterParametersException("topBottomType is mandatory for Top/Bottom filter"); //$NON-NLS-1$
		}

	}

    /**
     * Create a Top/Bottom Filter from the body contents
     *
     * @param topBottomFilterModifier
     * @return TopBottom filter or null
     */
    public static TopBottomFilter createTopBottomFilter( JSONObject topBottomFilterModifier )
    {
        TopBottomFilterType topBottomFilterType = null;
        TopBottomFilteringMethod topBottomFilteringMethod = null;

        String type = (String)topBottomFilterModifier.get(TYPE);
        if (type == null)
            return null;

        // The four recognised type names map onto one direction and one method each; any other
        // name leaves both null.
        if (type.equals(TOPCOUNT)) {
            topBottomFilterType = TopBottomFilterType.TOP;
            topBottomFilteringMethod = TopBottomFilteringMethod.COUNT;
        }
        else if (type.equals(BOTTOMCOUNT)) {
            topBottomFilterType = TopBottomFilterType.BOTTOM;
            topBottomFilteringMethod = TopBottomFilteringMethod.COUNT;
        }
        else if (type.equals(TOPPERCENT)) {
            topBottomFilterType = TopBottomFilterType.TOP;
            topBottomFilteringMethod = TopBottomFilteringMethod.PERCENTAGE;
        }
        else if (type.equals(BOTTOMPERCENT)) {
            topBottomFilterType = TopBottomFilterType.BOTTOM;
            topBottomFilteringMethod = TopBottomFilteringMethod.PERCENTAGE;
        }

        if ( topBottomFilteringMethod == null || topBottomFilterType == null)
            return null;

        // check for Aggregation Modifier
        String byColumn = (String) topBottomFilterModifier.get(BY);
        String aggString = (String)topBottomFilterModifier.get(BY_AGGREGATE_MODIFIER);
        AggregationType aggregationType = null;
		// An empty modifier string is ignored, and an unrecognised one yields a null aggregation
		// rather than an error.
		if (aggString != null && !aggString.isEmpty()) {
			aggregationType = convertModifierToAggregationType(aggString);
		}
        TopBottomFilter filter;
		// The two constructor calls differ only in the by-column argument, and that argument is
		// null in both when "by" is absent.
		if (byColumn == null) {
			// "value" must be a decimal integer string: for example "10" gives 10, while a missing
			// value or text such as "10%" makes Integer.parseInt throw NumberFormatException.
			filter = new TopBottomFilter((String)topBottomFilterModifier.get(ID),
					null, null,
					topBottomFilterType, topBottomFilteringMethod,
					null, Integer.parseInt((String)topBottomFilterModifier.get("value")),
					aggregationType); //$NON-NLS-1$
		} else {
			filter = new TopBottomFilter((String)topBottomFilterModifier.get(ID), null, null,
	                topBottomFilterType,
	                topBottomFilteringMethod,
	                byColumn,
	                Integer.parseInt((String)topBottomFilterModifier.get("value")), //$NON-NLS-1$
					aggregationType);
		}
		return filter;

    }

	/**
	 * Callers must pass a non-null string, because switching on a null String throws
	 * NullPointerException.
	 */
	private static AggregationType convertModifierToAggregationType(String aggModifier) {
		switch (aggModifier) {
		case MODIFIER_AVG:
			return AggregationType.AVERAGE;
		case MODIFIER_COUNT:
			return AggregationType.COUNT;
		case MODIFIER_COUNTDISTINCT:
			return AggregationType.COUNT_DISTINCT;
		case MODIFIER_MAX:
			return AggregationType.MAXIMUM;
		case MODIFIER_MIN:
			return AggregationType.MINIMUM;
		case MODIFIER_SUM:
			return AggregationType.SUM;
		default:
			return null;
		}
	}

	/**
	 * operator, columnId and value are mandatory, and operator must be an exact NumericOperator
	 * name. The aggregation is attached only when extractAggregation finds both of its parts.
	 */
	private NumericFilter numericFilterfromJSON(JsonNode node) throws MissingFilterParametersException {
		JsonNode operatorNode = node.get("operator"); //$NON-NLS-1$
		if (!isNull(operatorNode)) {
			NumericOperator op = NumericOperator.valueOf(operatorNode.asText());
			NumericFilter numericFilter =
					new NumericFilter(getJSONValue(node, COLUMN_ID, true),
									null,
									null,
									getJSONValue(node,"value", true), //$NON-NLS-1$
									op);
			FilterAggregation filterAggregation = extractAggregation(node, "preOrPostAggregation", "aggregationType"); //$NON-NLS-1$ //$NON-NLS-2$
			if (filterAggregation != null)
				numericFilter.setFilterAggregation(filterAggregation);
			return numericFilter;
		}
		else {
			throw new MissingFilterParametersException("Missing mandatory operator parameter for NumericFilter "); //$NON-NLS-1$
		}
	}

	/**
	 * A missing mandatory field throws. A missing optional field returns null. A present field is
	 * returned through asText, so a JSON number 5 comes back as "5".
	 */
	private String getJSONValue(JsonNode node, String fieldId, boolean isMandatory) throws MissingFilterParametersException {
		JsonNode idNode = node.get(fieldId);
		if (isNull(idNode) && isMandatory) {
			throw new MissingFilterParametersException("Missing mandatory string parameter: " + fieldId); //$NON-NLS-1$
		}
		if (!isNull(idNode)) {
			return idNode.asText();
		}
		else
			return null;
	}

	/**
	 * A missing optional field gives false. A present field goes through Jackson's asBoolean,
	 * which returns true for true and for the text "true".
	 */
	private boolean getBoolean(JsonNode node, String fieldId, boolean isMandatory) throws MissingFilterParametersException {
		JsonNode idNode = node.get(fieldId);
		if (isNull(idNode) && isMandatory) {
			throw new MissingFilterParametersException("Missing mandatory boolean parameter: " + fieldId); //$NON-NLS-1$
		}
		if (!isNull(idNode)) {
			return idNode.asBoolean();
		}
		else
			return false;
	}

	/**
	 * Always optional: a missing field, or one Jackson cannot convert with asInt, gives 0.
	 */
	private int getIntValue(JsonNode node, String fieldId) {
		JsonNode idNode = node.get(fieldId);
		if (!isNull(idNode)) {
			return idNode.asInt();
		}
		else
			return 0;
	}

	/**
	 * An absent list gives an empty list. Otherwise the array is bound to DataValue objects
	 * through a new ObjectMapper created on each call.
	 */
	private List<InclusionExclusionFilter.DataValue> getOptionalDataValueList(JsonNode node, String fieldId) throws IOException {
		JsonNode dataValuesNode = node.get(fieldId);
		if (isNull(dataValuesNode))
			return Collections.emptyList();
		else {
			ObjectMapper mapper = new ObjectMapper();
			ObjectReader reader = mapper.readerFor(new TypeReference<List<InclusionExclusionFilter.DataValue>>(){});
			return reader.readValue(dataValuesNode);
		}
	}

	/**
	 * The whole block is optional and returns null when absent. Once present it needs "condition",
	 * "values" and a mandatory "isInclude", while "ignoreCase" defaults to false. An example is
	 * {"condition":"CONTAINS","values":["x"],"isInclude":true}.
	 */
	private FilterCondition getFilterCondition(JsonNode node, String fieldId) throws IOException, MissingFilterParametersException {
		JsonNode conditionNode = node.get(fieldId);
		if (!isNull(conditionNode)) {
			JsonNode stringCondition = conditionNode.get("condition"); //$NON-NLS-1$
			if (!isNull(stringCondition)) {
				CategoricalFilterCondition actualStringFunction = CategoricalFilterCondition.valueOf(stringCondition.asText());
				List<String> values = null;
				JsonNode stringList = conditionNode.get("values"); //$NON-NLS-1$
				if (!isNull(stringList)) {
					ObjectMapper mapper = new ObjectMapper();
					ObjectReader reader = mapper.readerFor(new TypeReference<List<String>>(){});
					values = reader.readValue(stringList);
					return new FilterCondition(actualStringFunction, values,
							getBoolean(conditionNode, "isInclude", true), //$NON-NLS-1$
							getBoolean(conditionNode, "ignoreCase", false)); //$NON-NLS-1$

				} else  {
					throw new MissingFilterParametersException("Missing filterCondition values for : " + fieldId); //$NON-NLS-1$
				}

			} else {
				throw new MissingFilterParametersException("Missing filterCondition for : " + fieldId); //$NON-NLS-1$
			}

		} else {
			return null;
		}
	}

	/**
	 * Both bounds are mandatory and each is read through its own "inclusive" key. The aggregation
	 * argument may be null when the block is absent or incomplete.
	 */
	private NumericRangeFilter numericRangeFilterfromJSON(JsonNode node) throws MissingFilterParametersException {
		return new NumericRangeFilter(getJSONValue(node, COLUMN_ID, true),
									null,
									null,
									extractNumericRange(node, "lowValue", "inclusive"), //$NON-NLS-1$ //$NON-NLS-2$
									extractNumericRange(node, "highValue", "inclusive"),//$NON-NLS-1$ //$NON-NLS-2$
									getBoolean(node, "invertFlag", false), //$NON-NLS-1$
									extractAggregation(node, "preOrPostAggregation", "aggregationType"));//$NON-NLS-1$ //$NON-NLS-2$
	}

    /**
     * Creates a Numeric Filter from the body contents
     *
     * @param numericFilter
     * @return NumericFilter or null
     */
    public static NumericFilter createNumericFilter( JSONObject numericFilter)
    {
        // Only the first entry of values is used, so ["100","200"] with "greaterthan" filters on
        // greater than "100". An unrecognised condition still builds a filter, with a null
        // operator.
        NumericOperator numericOperator = null;
        String operator = (String)numericFilter.get(CONDITION);
        JSONArray values = (JSONArray)numericFilter.get(VALUES);
        if(values == null || values.isEmpty()) {
        	return null;
        }
        // Each entry is cast to String, so a non-string element throws ClassCastException.
        String value = (String)values.get(0);
        String col = (String)numericFilter.get(ID);

        if ( operator == null || value == null)
            return null;

        if (operator.equals(GREATER_THAN)) {
            numericOperator = NumericOperator.GREATER_THAN;
        }
        else if (operator.equals(LESS_THAN)) {
            numericOperator = NumericOperator.LESS_THAN;
        }

        return new NumericFilter(col, null, null, value, numericOperator);
    }

    /*
     * Reads a range bound such as {"value": "250000", "inclusive": true};
     * both fields are mandatory.
     */
    private NumericRangeValue extractNumericRange(JsonNode node, String valueField, String inclusiveField) throws MissingFilterParametersException {
		// Both the bound object and its inner value and inclusive fields are mandatory. The value
		// goes through asText, so a JSON number 250000 is kept as "250000".
		JsonNode valueInclusiveNode = node.get(valueField);
		if (isNull(valueInclusiveNode)) {
			throw new MissingFilterParametersException("Missing mandatory numeric range parameter: " + valueField);  //$NON-NLS-1$
		}
		JsonNode valueNode = valueInclusiveNode.get("value"); //$NON-NLS-1$
		JsonNode inclusiveNode = valueInclusiveNode.get(inclusiveField);
		if (isNull(valueNode) || isNull(inclusiveNode)) {
			throw new MissingFilterParametersException("Missing mandatory numeric range parameter: " + valueField);  //$NON-NLS-1$
		}
		String actualValue = valueNode.asText();
		boolean isIncl = inclusiveNode.asBoolean();
		return new NumericRangeValue(actualValue, isIncl);
	}

		/*
		 "filterAggregation":
              {
                  "aggregationType":"AVERAGE",
                  "preOrPostAggregation":"PRE_AGGREGATION"}
	 */
	private FilterAggregation extractAggregation(JsonNode node, String preOrPostField, String aggregationField) throws MissingFilterParametersException {
		// The block is always looked up under "filterAggregation", whatever field names are passed
		// in. The result is non-null only when both parts are present, so a block holding just one
		// of them is dropped.
		JsonNode filterAggregationNode = node.get("filterAggregation"); //$NON-NLS-1$
		if (isNull(filterAggregationNode)) {
			return null;
		}
		JsonNode preOrPostNode = filterAggregationNode.get(preOrPostField);
		PreOrPostAggregation preOrPost = null;
		if (!isNull(preOrPostNode)) {
			preOrPost = PreOrPostAggregation.valueOf(preOrPostNode.asText());
		}
		JsonNode aggNode = filterAggregationNode.get(aggregationField);
		AggregationType agg = null;
		if (!isNull(aggNode)) {
			// textValue gives text only for string nodes, and valueOf needs an exact
			// AggregationType name such as "AVERAGE".
			agg = AggregationType.valueOf(aggNode.textValue());
		}
		if (agg != null && preOrPost != null) {
			return new FilterAggregation(agg, preOrPost);
		} else {
			return null;
		}
	}

	/**
	 * Reads a composite filter made of "operator", "filter1" and "filter2",
	 * where both nested filters are deserialized as {@link BaseFilter}.
	 * @throws IOException
	 */
	private CompositeFilter compositeFromJSON(JsonNode node) throws MissingFilterParametersException, IOException {
		// operator, filter1 and filter2 are checked in that order, and columnId is checked only
		// after both nested filters have been read. Each nested object is read as a BaseFilter
		// through a new ObjectMapper.
		JsonNode operatorNode = node.get("operator"); //$NON-NLS-1$
		if (!isNull(operatorNode)) {
			FilterLogicalOperator operator = FilterLogicalOperator.valueOf(operatorNode.asText());
			ObjectMapper mapper = new ObjectMapper();
			ObjectReader reader = mapper.readerFor(new TypeReference<BaseFilter>(){});
			JsonNode filter1Node = node.get("filter1"); //$NON-NLS-1$
			BaseFilter bf1 = null;
			if (!isNull(filter1Node)) {
				bf1 = reader.readValue(filter1Node);
				BaseFilter bf2 = null;
				JsonNode filter2Node = node.get("filter2"); //$NON-NLS-1$
				if (!isNull(filter2Node)) {
					bf2 = reader.readValue(filter2Node);
					return new CompositeFilter(getJSONValue(node, COLUMN_ID, true), null, null, bf1, bf2, operator);
				} else {
					throw new MissingFilterParametersException("Missing mandatory composite filter parameter: filter2");
				}
			} else {
				throw new MissingFilterParametersException("Missing mandatory composite filter parameter: filter1");
			}
		} else {
			throw new MissingFilterParametersException("Missing mandatory composite filter parameter: operator");
		}
	}

}
