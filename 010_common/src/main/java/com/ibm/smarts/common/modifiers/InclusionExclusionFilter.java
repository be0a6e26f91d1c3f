/*
 * Holds a column filter that keeps or drops rows by listed values, by an optional FilterCondition,
 * or both, plus an invert flag. The constructors copy the given lists into two internal lists that
 * are created once and never replaced, so the setters clear and refill them rather than swapping
 * the reference. The copy constructor feeds negate, which toggles only the invert flag on the
 * copy. toJSONObject writes the condition when present, both value lists as arrays and the flag,
 * and equals and hashCode use the lists, condition and flag.
 */
package com.ibm.smarts.common.modifiers;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class InclusionExclusionFilter extends BaseFilter {

    /**
     * Pairs a value used for matching, uniqueValue, with the text shown for it; either may be
     * null.
     */
    public static class DataValue {
        String uniqueValue;
        String displayValue;

        /**
         * Leaves both fields null until the setters fill them.
         */
        public DataValue(){
        }

        /**
         * Jackson builds a DataValue from a JSON object with uniqueValue and displayValue keys,
         * and a missing key becomes null.
         */
        @JsonCreator
        public DataValue(@JsonProperty("uniqueValue") String uniqueValue, @JsonProperty("displayValue") String displayValue){
            this.uniqueValue = uniqueValue;
            this.displayValue = displayValue;
        }

        public JSONObject toJSONObjcet() {
            JSONObject obj = new JSONObject();
            obj.put("uniqueValue", uniqueValue);
            obj.put("displayValue", displayValue);
            return obj;
        }

        public String getUniqueValue() {
            return uniqueValue;
        }

        public void setUniqueValue(String uniqueValue) {
            this.uniqueValue = uniqueValue;
        }

        public String getDisplayValue() {
            return displayValue;
        }

        public void setDisplayValue(String displayValue) {
            this.displayValue = displayValue;
        }

        @Override
        public int hashCode() {
            // Hashes the same two fields equals compares, null-safe through Objects.hash.
            return Objects.hash(uniqueValue, displayValue);
        }

        /**
         * Both fields must match, so two DataValues with the same uniqueValue but different
         * displayValue are not equal.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            // The getClass comparison means a subclass instance never equals a plain DataValue.
            if (obj == null || getClass() != obj.getClass())
                return false;
            DataValue other = (DataValue) obj;
            return Objects.equals(uniqueValue, other.uniqueValue)
                    && Objects.equals(displayValue, other.displayValue);
        }
    }

    /**
     * Constructors and setters only add to or clear this list, so a list returned by the getter
     * stays tied to this filter.
     */
    private List<DataValue> inclusionValues = new ArrayList<>();
    private List<DataValue> exclusionValues = new ArrayList<>();
    private FilterCondition filterCondition;
    private boolean invertFlag;

    public InclusionExclusionFilter(String columnId, List<DataValue> inclusionValues, List<DataValue> exclusionValues,
            FilterCondition condition) throws MissingFilterParametersException {
        // Delegates with null filterId and label and invertFlag false.
        this(columnId, null, null, inclusionValues, exclusionValues, condition, false);
    }

    @JsonCreator
    public InclusionExclusionFilter(@JsonProperty("columnId") String columnId, 
            @JsonProperty("filterId") String filterId,
            @JsonProperty("label") String label, 
            @JsonProperty("inclusionValues") List<DataValue> inclusionValues,
            @JsonProperty("exclusionValues") List<DataValue> exclusionValues, 
            @JsonProperty("filterCondition") FilterCondition condition,
            @JsonProperty("invertFlag") boolean invertFlag) throws MissingFilterParametersException {
        super(columnId, filterId, label);

        // Copies the elements instead of keeping the caller's list, so later changes to the
        // argument do not reach the filter; the DataValue objects themselves are shared.
        if (inclusionValues != null)
            this.inclusionValues.addAll(inclusionValues);
        if (exclusionValues != null)
            this.exclusionValues.addAll(exclusionValues);
        if (condition != null)
            setFilterCondition(condition);

        // Fails only when all three are null: empty lists count as given, so a filter with two
        // empty lists and a null condition is accepted.
        if (inclusionValues == null && exclusionValues == null && condition == null) {
            throw new MissingFilterParametersException(
                    "Inclusion/Exclusion filter requires data values list or Filter filterCondition");
        }
        this.invertFlag = invertFlag;
    }

    /**
     * Copies both value lists into this filter's own lists, with the DataValue elements shared,
     * and shares the source's condition object.
     */
    public InclusionExclusionFilter(InclusionExclusionFilter source) throws MissingFilterParametersException {
        super(source.getColumnId(), source.getFilterId(), source.getLabel());
        if (source.getInclusionValues() != null)
            inclusionValues.addAll(source.getInclusionValues());
        if (source.getExclusionValues() != null)
            exclusionValues.addAll(source.getExclusionValues());
        setInvertFlag(source.getInvertFlag());
        setFilterCondition(source.getFilterCondition());
    }

    /**
     * Returns a copy with invertFlag toggled, e.g. false becomes true, with lists and condition
     * unchanged. If copying throws MissingFilterParametersException it returns null, so callers
     * must check for null.
     */
    public static InclusionExclusionFilter negate(InclusionExclusionFilter source) {
        InclusionExclusionFilter filter;
        try {
            filter = new InclusionExclusionFilter(source);
            filter.invertFlag = !filter.invertFlag;
        } catch (MissingFilterParametersException e) {
            return null;
        }
        return filter;
    }

    /**
     * Returns the internal list itself, so adding to it changes this filter's JSON and its
     * equality.
     */
    public List<DataValue> getInclusionValues() {
        return inclusionValues;
    }

    /**
     * Clears before adding, so passing null empties the list and then throws NullPointerException
     * from addAll, and setInclusionValues(getInclusionValues()) leaves the list empty.
     */
    public void setInclusionValues(List<DataValue> inclusionValues) {
        this.inclusionValues.clear();
        this.inclusionValues.addAll(inclusionValues);
    }

    public List<DataValue> getExclusionValues() {
        return exclusionValues;
    }

    /**
     * Same clear-then-add behavior as setInclusionValues, including for null and for the filter's
     * own list.
     */
    public void setExclusionValues(List<DataValue> exclusionValues) {
        this.exclusionValues.clear();
        this.exclusionValues.addAll(exclusionValues);
    }

    public FilterCondition getFilterCondition() {
        return filterCondition;
    }

    public void setFilterCondition(FilterCondition c) {
        filterCondition = c;
    }

    @Override
    public JSONObject toJSONObject() {
        JSONObject obj = new JSONObject();
        // Passes obj to the base class's toJSONObject before this class adds its own keys.
        super.toJSONObject(obj);

        // The filterCondition key appears only when a condition is set, while both value lists and
        // invertFlag are always written, empty lists as empty arrays.
        if (getFilterCondition() != null)
            obj.put("filterCondition", getFilterCondition().toJSONObject());

        JSONArray inclusionJsonValues = new JSONArray();
        inclusionValues.forEach(v -> inclusionJsonValues.add(v.toJSONObjcet()));
        obj.put("inclusionValues", inclusionJsonValues);
        
        JSONArray exclusionJsonValues = new JSONArray();
        exclusionValues.forEach(v -> exclusionJsonValues.add(v.toJSONObjcet()));
        obj.put("exclusionValues", exclusionJsonValues);

        obj.put("invertFlag", this.getInvertFlag());
        return obj;
    }

    @Override
    public FilterType getType() {
        return FilterType.INCLUSION_EXCLUSION;
    }

    public boolean getInvertFlag() {
        return invertFlag;
    }

    public void setInvertFlag(boolean invertFlag) {
        this.invertFlag = invertFlag;
    }

    @Override
    public int hashCode() {
        // Uses the 31-multiplier scheme over the same four fields equals compares; 1231 and 1237
        // are the values Boolean.hashCode gives for true and false.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((exclusionValues == null) ? 0 : exclusionValues.hashCode());
        result = prime * result + ((filterCondition == null) ? 0 : filterCondition.hashCode());
        result = prime * result + ((inclusionValues == null) ? 0 : inclusionValues.hashCode());
        result = prime * result + (invertFlag ? 1231 : 1237);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Requires the exact class, so a subclass instance is never equal to this type.
        if (getClass() != obj.getClass())
            return false;
        InclusionExclusionFilter other = (InclusionExclusionFilter) obj;
        // List.equals depends on order: inclusion lists [a, b] and [b, a] make two filters
        // unequal.
        if (exclusionValues == null) {
            if (other.exclusionValues != null)
                return false;
        } else if (!exclusionValues.equals(other.exclusionValues))
            return false;
        if (filterCondition == null) {
            if (other.filterCondition != null)
                return false;
        } else if (!filterCondition.equals(other.filterCondition))
            return false;
        if (inclusionValues == null) {
            if (other.inclusionValues != null)
                return false;
        } else if (!inclusionValues.equals(other.inclusionValues))
            return false;
        if (invertFlag != other.invertFlag)
            return false;
        return true;
    }
}
