/*
 * Base for column filters. It holds the column id, filter id and label shared by every kind, and
 * leaves getType and the no-argument toJSONObject to subclasses. The getType tag drives three
 * things: the dispatch in negate, the checks in the toXxxFilter down-casts, and the "type" field
 * written by toJSONObject(JSONObject). Subclasses call that method to write the shared fields
 * before adding their own. Jackson deserialization goes through FilterTypeDeserializer. The base
 * equals and hashCode use only the three shared fields.
 */
package com.ibm.smarts.common.modifiers;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.ibm.json.java.JSONObject;

import java.util.Objects;

@JsonDeserialize(using = FilterTypeDeserializer.class)
public abstract class BaseFilter {

	private String columnId;

	private String filterId;

	private String label;

	@JsonCreator
	public BaseFilter(@JsonProperty("columnId") String columnId, 
			@JsonProperty("filterId") String filterId, 
			@JsonProperty("label") String label) {
		this.columnId = columnId;
		this.filterId = filterId;
		this.label = label;
	}
	
	public abstract FilterType getType();

	public abstract JSONObject toJSONObject();

	/**
	 * Dispatches on the type tag to the matching subclass's static negate. Every current
	 * FilterType constant has a case, so the default null is reached only for a new constant. A
	 * null filter, or a null type, makes the switch throw NullPointerException.
	 */
	public static BaseFilter negate(BaseFilter filter) {
		BaseFilter retval;
		switch(filter.getType()) {
			case TOP_BOTTOM:
				retval = TopBottomFilter.negate((TopBottomFilter )filter);
				break;
			case NUMERIC:
				retval = NumericFilter.negate((NumericFilter )filter);
				break;
			case NUMERICRANGE:
				retval = NumericRangeFilter.negate((NumericRangeFilter )filter);
				break;
			case INCLUSION_EXCLUSION:
				retval = InclusionExclusionFilter.negate((InclusionExclusionFilter)filter);
				break;
			case GENERIC:
				retval = GenericFilter.negate((GenericFilter)filter);
				break;
			case COMPOSITE:
				retval = CompositeFilter.negate((CompositeFilter)filter);
				break;
			default:
				retval = null;
				break;
		}
		return retval;
	}
	
	/**
	 * The checks go by the getType tag rather than the runtime class. On a mismatch the exception
	 * message comes from errorMsg. For example, calling this on a NUMERIC filter fails with
	 * "Cannot convert NUMERIC to Top/Bottom filter."
	 */
	public TopBottomFilter toTopBottomFilter() throws FilterTypeConversionException {
		if (getType() != FilterType.TOP_BOTTOM) {
			throw new FilterTypeConversionException(errorMsg("Top/Bottom"));
		} else {
			return (TopBottomFilter)this;
		}
	}
	
	public CompositeFilter toCompositeFilter() throws FilterTypeConversionException{
		if (getType() != FilterType.COMPOSITE) {
			throw new FilterTypeConversionException(errorMsg("Composite"));
		} else {
			return (CompositeFilter)this;
		}
	}
	
	public GenericFilter toGenericFilter() throws FilterTypeConversionException{
		if (getType() != FilterType.GENERIC) {
			throw new FilterTypeConversionException(errorMsg("Generic"));
		} else {
			return (GenericFilter)this;
		}
	}
	
	public NumericRangeFilter toNumericRangeFilter() throws FilterTypeConversionException {
		if (getType() != FilterType.NUMERICRANGE) {
			throw new FilterTypeConversionException(errorMsg("NumericRange"));
		} else {
			return (NumericRangeFilter)this;
		}
	}
	
	public NumericFilter toNumericFilter() throws FilterTypeConversionException{
		if (getType() != FilterType.NUMERIC) {
			throw new FilterTypeConversionException(errorMsg("Numeric"));
		} else {
			return (NumericFilter)this;
		}
	}
	
	public InclusionExclusionFilter toInclusionExclusionFilter() throws FilterTypeConversionException{
		if (getType() != FilterType.INCLUSION_EXCLUSION) {
			throw new FilterTypeConversionException(errorMsg("InclusionExclusion"));
		} else {
			return (InclusionExclusionFilter)this;
		}
	}
	
	/**
	 * Builds the message from the current type's enum name and a readable target name. For
	 * example, errorMsg("Composite") on a GENERIC filter gives "Cannot convert GENERIC to
	 * Composite filter."
	 */
	public String errorMsg(String toFilterType) {
		return "Cannot convert " + getType().name() + " to " + toFilterType + " filter.";
	}

	/**
	 * Get the column id of this filter.
	 * 
	 * @return the column id
	 */
	public String getColumnId() {
		return columnId;
	}

	/**
	 * Set the column id of this filter
	 * 
	 * @param columnId the new column id
	 */
	public void setColumnId(String columnId) {
		this.columnId = columnId;
	}

	/**
	 * Get the unique id of this filter.
	 * @return the filter id
	 */
	public String getFilterId() {
		return filterId;
	}

	/**
	 * Set the unique id of this filter.
	 * 
	 * @param fId the new filter id
	 */
	public void setFilterId(String fId) {
		filterId = fId;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void toJSONObject(JSONObject json) {
		// columnId is written even when null, while filterId and label are left out when null.
		// Readers must therefore expect columnId always and the other two only sometimes.
		json.put("columnId", columnId);
		putIfNotNull(json, "filterId", filterId);
		putIfNotNull(json, "label", label);
		// The type is stored as the enum constant name, such as "NUMERICRANGE", so renaming a
		// FilterType constant changes the JSON.
		json.put("type", getType().name());
	}

	protected void putIfNotNull(JSONObject json, String key, String value) {
		if (value != null) {
			json.put(key, value);
		} 
	}

	/**
	 * Only filterId and label are read here, and columnId is left to the constructor. A key that
	 * is absent leaves the current value unchanged instead of clearing it.
	 */
	public void fromJSON(JsonNode node) {
		JsonNode filterIdNode = node.get("filterId");
		if (filterIdNode != null) {
			setFilterId(filterIdNode.asText());
		}
		JsonNode labelNode = node.get("label");
		if (labelNode != null) {
			setLabel(labelNode.asText());
		}
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof BaseFilter)) return false;
		BaseFilter that = (BaseFilter) o;
		// Subclass-specific state and the type tag are not compared here, so any subclass that
		// keeps extra state needs its own equals to tell filters apart.
		return Objects.equals(getColumnId(), that.getColumnId()) &&
				Objects.equals(getFilterId(), that.getFilterId()) &&
				Objects.equals(getLabel(), that.getLabel());
	}

	@Override
	public int hashCode() {
		return Objects.hash(getColumnId(), getFilterId(), getLabel());
	}
}
