/*
 * Compares a column against one value kept as a string, using a NumericOperator and a
 * FilterAggregation. The Jackson creator sets only value and operator and leaves the aggregation
 * null, while the six-argument and copy constructors go through setFilterAggregation, which turns
 * null into NONE with PRE. negate copies a filter and swaps its operator. toJSONObject, equals and
 * hashCode cover value, operator and aggregation together with the base class's data.
 */
package com.ibm.smarts.common.modifiers;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ibm.json.java.JSONObject;
import com.ibm.smarts.schema.AggregationType;

import java.util.Objects;

public class NumericFilter extends BaseFilter {

    /**
     * Kept as a string; no parsing happens here.
     */
    private String value;
    /**
     * This EQUALS default is overwritten by every constructor, since each calls setOperator, even
     * with null.
     */
    private NumericOperator operator = NumericOperator.EQUALS;
    private FilterAggregation filterAggregation;

    @JsonCreator
    public NumericFilter(@JsonProperty("columnId") String columnId,  
            @JsonProperty("filterId") String filterId,
            @JsonProperty("label") String label,
            @JsonProperty("value") String value, 
            @JsonProperty("op") NumericOperator op) {
        super(columnId, filterId, label);
        setValue(value);
        setOperator(op);
    }

    public NumericFilter(String columnId, 
                         String filterId, 
                         String label, 
                         String value,
                         NumericOperator op, 
                         FilterAggregation filterAggregation) {
        // Delegates first, so filterAggregation starts null and is then set, or becomes NONE with
        // PRE when null is passed.
        this(columnId, filterId, label, value, op);
        this.setFilterAggregation(filterAggregation);
    }

    /**
     * Shares the source's field objects; because it calls setFilterAggregation, a source whose
     * aggregation is null gives a copy with NONE and PRE, and the two then differ under equals.
     */
    public NumericFilter(NumericFilter source) {
        super(source.getColumnId(), source.getFilterId(), source.getLabel());
        setValue(source.getValue());
        setOperator(source.getOperator());
        setFilterAggregation(source.getFilterAggregation());
    }

    /**
     * Flips the operator to its complement, e.g. LESS_THAN becomes GREATER_THAN_EQUALS.
     */
    public static NumericFilter negate(NumericFilter source) {
        // Works on a copy so the source is left unchanged.
        NumericFilter filter = new NumericFilter(source);
        NumericOperator operator = filter.getOperator();
        FilterAggregation filterAggregation = filter.getFilterAggregation();
        // Switches on the source's operator, so a null operator throws NullPointerException.
        // Example: GREATER_THAN becomes LESS_THAN_EQUALS and NOT_EQUALS becomes EQUALS.
        switch (source.getOperator()) {
        case LESS_THAN:
            operator = NumericOperator.GREATER_THAN_EQUALS;
            break;
        case GREATER_THAN:
            operator = NumericOperator.LESS_THAN_EQUALS;
            break;
        case LESS_THAN_EQUALS:
            operator = NumericOperator.GREATER_THAN_EQUALS;
            break;
        case GREATER_THAN_EQUALS:
            operator = NumericOperator.LESS_THAN_EQUALS;
            break;
        case EQUALS:
            operator = NumericOperator.NOT_EQUALS;
            break;
        case NOT_EQUALS:
            operator = NumericOperator.EQUALS;
            break;
        }
        // Writes the chosen operator back; the aggregation read before the switch is set again
        // unchanged.
        filter.setOperator(operator);
        filter.setFilterAggregation(filterAggregation);
        return filter;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String v) {
        value = v;
    }

    public NumericOperator getOperator() {
        return operator;
    }

    public void setOperator(NumericOperator op) {
        operator = op;
    }

    public FilterAggregation getFilterAggregation() {
        return filterAggregation;
    }

    /**
     * Never stores null: a null argument becomes AggregationType.NONE with
     * PreOrPostAggregation.PRE.
     */
    public void setFilterAggregation(FilterAggregation filterAggregation) {
        if (filterAggregation != null) {
            this.filterAggregation = filterAggregation;
        } else {
            this.filterAggregation = new FilterAggregation(AggregationType.NONE, PreOrPostAggregation.PRE);
        }
    }

    @Override
    public FilterType getType() {
        return FilterType.NUMERIC;
    }

    @Override
    public JSONObject toJSONObject() {
        JSONObject obj = new JSONObject();
        super.toJSONObject(obj);
        obj.put("value", this.getValue());
        obj.put("operator", this.getOperator().name());
        // Nests the aggregation as an object holding its timing and type names, and skips it only
        // while the field is still null, as after the Jackson creator.
        if (this.getFilterAggregation() != null) {
            JSONObject filterAggregationObj = new JSONObject();
            filterAggregationObj.put("preOrPostAggregation", this.getFilterAggregation().getPreOrPostAggregation().name());
            filterAggregationObj.put("aggregationType", this.getFilterAggregation().getAggregationType().name());
            obj.put("filterAggregation", filterAggregationObj);
        }
        return obj;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The instanceof check lets a subclass instance through, and super.equals then compares
        // the base class's data.
        if (!(o instanceof NumericFilter)) return false;
        if (!super.equals(o)) return false;
        NumericFilter that = (NumericFilter) o;
        return Objects.equals(getValue(), that.getValue()) &&
                getOperator() == that.getOperator() &&
                Objects.equals(getFilterAggregation(), that.getFilterAggregation());
    }

    @Override
    public int hashCode() {
        // Includes super.hashCode so the hash matches equals, which also calls super.equals.
        return Objects.hash(super.hashCode(), getValue(), getOperator(), getFilterAggregation());
    }
}
