/*
 * Filters a column by a numeric interval given by two NumericRangeValue bounds, with an invert
 * flag and an optional FilterAggregation. Unlike NumericFilter, a null aggregation stays null
 * here. The copy constructor shares the bound and aggregation objects with its source, and negate
 * returns such a copy with the flag toggled. toJSONObject writes both bounds, the flag and, when
 * present, the aggregation's timing and type, and equals and hashCode use the same fields plus the
 * base class's.
 */
package com.ibm.smarts.common.modifiers;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ibm.json.java.JSONObject;

import java.util.Objects;

public class NumericRangeFilter extends BaseFilter
{
    private NumericRangeValue lowValue;
    private NumericRangeValue highValue;
    /**
     * isInvertFlag and getInvertFlag both return this field.
     */
    private boolean invertFlag = false;
    private FilterAggregation filterAggregation;
    
    public boolean isInvertFlag() {
        return invertFlag;
    }

    /**
     * Jackson reads the flag from the key invert, and the bounds are stored as given, so either
     * may be null.
     */
    @JsonCreator
    public NumericRangeFilter(@JsonProperty("columnId") String columnId, 
                              @JsonProperty("filterId") String filterId,
                              @JsonProperty("label") String label,
                              @JsonProperty("lowValue") NumericRangeValue lowValue, 
                              @JsonProperty("highValue") NumericRangeValue highValue, 
                              @JsonProperty("invert") boolean invert, 
                              @JsonProperty("filterAggregation") FilterAggregation filterAggregation) {
        super(columnId, filterId, label);
        this.lowValue = lowValue;
        this.highValue = highValue;
        this.invertFlag = invert;
        // When no aggregation is given the field keeps its initial null.
        if (filterAggregation != null ) this.filterAggregation = filterAggregation;
    }

    /**
     * Assigns the source's bound objects directly, so changing a shared NumericRangeValue affects
     * both filters.
     */
    public NumericRangeFilter(NumericRangeFilter source)
    {
        super(source.getColumnId(), source.getFilterId(), source.getLabel());
        this.lowValue = source.getLowValue();
        this.highValue = source.getHighValue();
        this.invertFlag = source.getInvertFlag();
        FilterAggregation filterAggregation = source.getFilterAggregation();
        if (filterAggregation != null ) this.filterAggregation = filterAggregation;

    }

    /**
     * Only the invert flag changes, e.g. a filter with invert false yields one with invert true
     * over the same bounds.
     */
    public static NumericRangeFilter negate(NumericRangeFilter source)
    {
        NumericRangeFilter filter = new NumericRangeFilter(source);
        filter.setInvertFlag(!source.getInvertFlag());
        return filter;
    }

    public NumericRangeValue getLowValue() {
        return lowValue;
    }

    public void setLowValue(NumericRangeValue low) {
        this.lowValue = low;
    }

    public NumericRangeValue getHighValue() {
        return highValue;
    }

    public void setHighValue(NumericRangeValue high) {
        this.highValue = high;
    }

    public boolean getInvertFlag() {
        return invertFlag;
    }

    public void setInvertFlag(boolean invert) {
        this.invertFlag = invert;
    }

    public FilterAggregation getFilterAggregation() {
        return this.filterAggregation;
    }

    public void setFilterAggregation(FilterAggregation filterAggregation) {
        this.filterAggregation = filterAggregation;
    }

    @Override
    public FilterType getType() {
        return FilterType.NUMERICRANGE;
    }

    @Override
    public JSONObject toJSONObject() {
        JSONObject obj = new JSONObject();
        super.toJSONObject(obj);
        // Both bounds must be non-null here, since toJSONObject is called on each.
        obj.put("lowValue", this.getLowValue().toJSONObject());
        obj.put("highValue", this.getHighValue().toJSONObject());
        obj.put("invertFlag", this.getInvertFlag());
        // Writes the aggregation as top-level preOrPost and aggregationType keys, not as a nested
        // object as NumericFilter does.
        if (this.getFilterAggregation() !=null) {
            obj.put("preOrPost", this.getFilterAggregation().getPreOrPostAggregation().name());
            obj.put("aggregationType", this.getFilterAggregation().getAggregationType().name());
        }
        return obj;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof NumericRangeFilter)) return false;
        if (!super.equals(o)) return false;
        NumericRangeFilter that = (NumericRangeFilter) o;
        // The bounds must be non-null on this object because equals is called on them, while the
        // aggregation comparison is null-safe.
        return isInvertFlag() == that.isInvertFlag() &&
                getLowValue().equals(that.getLowValue()) &&
                getHighValue().equals(that.getHighValue()) &&
                Objects.equals(getFilterAggregation(), that.getFilterAggregation());
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), getLowValue(), getHighValue(), isInvertFlag(), getFilterAggregation());
    }
}
