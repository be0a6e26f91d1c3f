/*
 * Joins two child filters with AND or OR, and may be used wherever a BaseFilter is. Negation
 * applies De Morgan's law: it negates each child and swaps the operator, so (A AND B) becomes (not
 * A OR not B). The children are serialized as nested objects inside this filter's JSON.
 */
package com.ibm.smarts.common.modifiers;

import com.ibm.json.java.JSONObject;

public class CompositeFilter extends BaseFilter {
	private BaseFilter filter1 = null;
	private BaseFilter filter2 = null;
	private FilterLogicalOperator operator = FilterLogicalOperator.AND;

	public CompositeFilter(String columnId, String filterId, String label, BaseFilter f1, BaseFilter f2, FilterLogicalOperator op) {
		super(columnId, filterId, label);
		filter1 = f1;
		filter2 = f2;
		operator = op;
	}

	public CompositeFilter(CompositeFilter filter) {
		// A shallow copy: the new filter holds the same child objects as the source.
		super(filter.getColumnId(), filter.getFilterId(), filter.getLabel());
		filter1 = filter.getFilter1();
		filter2 = filter.getFilter2();
		operator = filter.getOperator();
	}

	public static CompositeFilter negate(CompositeFilter source) {
		CompositeFilter filter = new CompositeFilter(source);
		filter.getFilter1();
		// The negated children replace the copy's references through the setters, so the source's
		// own child fields still point to the original filters.
		filter.setFilter1(BaseFilter.negate(filter.getFilter1()));
		filter.getFilter2();
		filter.setFilter2(BaseFilter.negate(filter.getFilter2()));
		// Flips the operator. AND becomes OR, and anything else, which today means only OR,
		// becomes AND.
		FilterLogicalOperator operator = filter.getOperator().equals(FilterLogicalOperator.AND) ? FilterLogicalOperator.OR : FilterLogicalOperator.AND;
		filter.setOperator(operator);
		return filter;
	}

	@Override
	public FilterType getType() {
		return FilterType.COMPOSITE;
	}

	public BaseFilter getFilter1() {
		return filter1;
	}
	
	public void setFilter1(BaseFilter f) {
		filter1 = f;
	}

	public BaseFilter getFilter2() {
		return filter2;
	}
	
	public void setFilter2(BaseFilter f) {
		filter2 = f;
	}

	public FilterLogicalOperator getOperator() {
		return operator;
	}
	
	public void setOperator(FilterLogicalOperator co) {
		operator = co;
	}

	@Override
	public JSONObject toJSONObject() {
		JSONObject obj = new JSONObject();
		super.toJSONObject(obj);
		// Both children must be non-null here, since each one's toJSONObject is called directly.
		// Nested composites recurse this way.
		obj.put("filter1", getFilter1().toJSONObject());
		obj.put("filter2", getFilter2().toJSONObject());
		obj.put("operator", getOperator().name());
		return obj;
	}
}
