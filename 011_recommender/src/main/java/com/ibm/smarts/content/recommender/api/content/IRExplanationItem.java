package com.ibm.smarts.content.recommender.api.content;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ibm.smarts.common.modifiers.BaseFilter;
import com.ibm.smarts.model.value.Value;
import com.ibm.smarts.schema.AggregationType;

import java.util.List;
import java.util.Objects;

/**
 * One line of an explanation: the value of a named column, aggregated one way, under the given
 * filters. For a comparison there is one item for the member of interest and one for the group it
 * is compared with. The JSON names are the ones the content-recommender client reads.
 */
public class IRExplanationItem {

    private final String name;
    private final List<BaseFilter> filters;
    private final AggregationType aggregation;
    private final Value value;

    @JsonCreator
    public IRExplanationItem(@JsonProperty("name") String name,
                             @JsonProperty("filters") List<BaseFilter> filters,
                             @JsonProperty("aggregation") AggregationType aggregation,
                             @JsonProperty("value") Value value) {
        this.name = name;
        this.filters = filters;
        this.aggregation = aggregation;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public List<BaseFilter> getFilters() {
        return filters;
    }

    public AggregationType getAggregation() {
        return aggregation;
    }

    public Value getValue() {
        return value;
    }

    /**
     * Used by IRExplanation.equals, which compares the item lists.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof IRExplanationItem)) return false;
        IRExplanationItem that = (IRExplanationItem) o;
        return Objects.equals(name, that.name) &&
                Objects.equals(filters, that.filters) &&
                aggregation == that.aggregation &&
                Objects.equals(value, that.value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, filters, aggregation, value);
    }
}
