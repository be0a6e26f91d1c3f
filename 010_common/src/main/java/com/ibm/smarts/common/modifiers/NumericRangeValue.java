package com.ibm.smarts.common.modifiers;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ibm.json.java.JSONObject;

import java.util.Objects;

/**
 * One bound of a NumericRangeFilter, such as {"value": "250000", "inclusive": true}; the value is
 * kept as text, as in NumericFilter.
 */
public class NumericRangeValue {

    /**
     * Kept as text, so "250000" and "250000.0" are different values to equals.
     */
    private final String value;
    /**
     * A primitive, so a missing "inclusive" key reads as false.
     */
    private final boolean inclusive;

    @JsonCreator
    public NumericRangeValue(@JsonProperty("value") String value,
                             @JsonProperty("inclusive") boolean inclusive) {
        this.value = value;
        this.inclusive = inclusive;
    }

    public String getValue() {
        return value;
    }

    public boolean isInclusive() {
        return inclusive;
    }

    /**
     * Written with the same field names that FilterTypeDeserializer reads.
     */
    public JSONObject toJSONObject() {
        // Field names match the constructor's JSON names, so the output reads back into an equal
        // value.
        JSONObject obj = new JSONObject();
        obj.put("value", this.getValue());
        obj.put("inclusive", this.isInclusive());
        return obj;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof NumericRangeValue)) return false;
        NumericRangeValue that = (NumericRangeValue) o;
        return isInclusive() == that.isInclusive() &&
                Objects.equals(getValue(), that.getValue());
    }

    @Override
    public int hashCode() {
        return Objects.hash(getValue(), isInclusive());
    }
}
