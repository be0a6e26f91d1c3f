package com.ibm.smarts.common.modifiers;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class FilterCondition {

	private CategoricalFilterCondition condition = CategoricalFilterCondition.CONTAINS;
	private List<String> values = new ArrayList<>();
	private boolean ignoreCase = false;
	private boolean isInclude = true;

	/**
	 * The values list passed here is kept as given and may be null, unlike setValues, which
	 * replaces null with an empty list.
	 */
	@JsonCreator
	public FilterCondition(
			@JsonProperty("condition") CategoricalFilterCondition condition,
			@JsonProperty("values") List<String> values,
			@JsonProperty("isInclude") boolean isInclude,
			@JsonProperty("ignoreCase") boolean ignoreCase) {
		this.condition = condition;
		this.values = values;
		this.ignoreCase = ignoreCase;
		this.isInclude = isInclude;
	}
	
	public boolean isIgnoreCase() {
		return ignoreCase;
	}

	/**
	 * Return the comparison function used for evaluating instances during execution.
	 * 
	 * @return the comparison function
	 */
	public CategoricalFilterCondition getCondition() {
		return condition;
	}
	
	/**
	 * Sets the condition
	 * @param cfc the condition to use to compare instances during execution
	 */
	public void setCondition(CategoricalFilterCondition cfc) {
		condition = cfc;
	}

	/**
	 * Return the values used for comparison when filtering instances.
	 * 
	 * @return the values supplied for comparison against
	 */
	public List<String> getValues() {
		return values;
	}

	/**
	 * Sets the list of values to compare against
	 * @param v - the values to compare against
	 */
	public void setValues(List<String> v) {
		// A null argument becomes an empty list, so values set through this method are never null.
		if (v != null) {
			values = v;
		} else {
			values = new ArrayList<>();
		}
	}
	
	/**
	 * Gets the ignore case property
	 * 
	 * @return true if the case sensitivity should be ignored in comparisons
	 */
	public boolean getIgnoreCase() {
		return ignoreCase;
	}

	/**
	 * Determines if the case is ignored in comparisons
	 * 
	 * @param ic - true if the case sensitivity should be ignored in comparisons
	 */
	public void setIgnoreCase(boolean ic) {
		ignoreCase = ic;
	}

	/**
	 * Gets the include/exclude property of this filter
	 * 
	 * @return true if the included items should be shown
	 */
	public boolean getIsInclude() {
		return isInclude;
	}

	/**
	 * Determines if the included items should be shown
	 * 
	 * @param ic - true if the included items should be shown
	 */
	public void setIsInclude(boolean ic) {
		isInclude = ic;
	}

	/**
	 * Return a JSONObject representation of this filter condition
	 * 
	 * @return a JSONObject
	 */
	public JSONObject toJSONObject() {
		// Fails with NullPointerException if the condition or the values are null, which the
		// constructor allows.
		JSONObject obj = new JSONObject();

		JSONArray valuesArray = new JSONArray();
		valuesArray.addAll(getValues());

		obj.put("condition", getCondition().name());
		obj.put("values", valuesArray);
		obj.put("ignoreCase", getIgnoreCase());
		obj.put("isInclude", getIsInclude());
		return obj;
	}

	/**
	 * The constants 1231 and 1237 are the same ones Boolean.hashCode uses for true and false,
	 * which keeps this hash consistent with equals.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((condition == null) ? 0 : condition.hashCode());
		result = prime * result + (ignoreCase ? 1231 : 1237);
		result = prime * result + (isInclude ? 1231 : 1237);
		result = prime * result + ((values == null) ? 0 : values.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// An exact class match is required, so a subclass instance is never equal to a base
		// FilterCondition.
		if (getClass() != obj.getClass()) {
			return false;
		}
		FilterCondition other = (FilterCondition) obj;
		if (condition != other.condition) {
			return false;
		}
		if (ignoreCase != other.ignoreCase) {
			return false;
		}
		if (isInclude != other.isInclude) {
			return false;
		}
		if (values == null) {
			if (other.values != null) {
				return false;
			}
		} else if (!values.equals(other.values)) {
			return false;
		}
		return true;
	}

}
