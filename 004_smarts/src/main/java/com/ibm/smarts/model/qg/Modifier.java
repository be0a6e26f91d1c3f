package com.ibm.smarts.model.qg;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

/**
 * A top or bottom modifier of a question column, e.g. name "top", order DESC and limit "10" for
 * the top 10; a percent modifier reads the limit as a percentage.
 */
public class Modifier {
    private final String name;
    private final Order order;
    /**
     * The limit is kept as text. With percent true, "10" means 10 percent.
     */
    private final String limit;
    private final boolean percent;

    /**
     * A "percent" property missing from the JSON gives false under Jackson's defaults.
     */
    @JsonCreator
    public Modifier(@JsonProperty(value = "name") String name,
                    @JsonProperty(value = "order") Order order,
                    @JsonProperty(value = "limit") String limit,
                    @JsonProperty(value = "percent") boolean percent) {
        this.name = name;
        this.order = order;
        this.limit = limit;
        this.percent = percent;
    }

    public String getName() {
        return name;
    }

    public Order getOrder() {
        return order;
    }

    public String getLimit() {
        return limit;
    }

    public boolean isPercent() {
        return percent;
    }

    /**
     * A template parameter matches a column only when all four fields are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Modifier modifier = (Modifier) o;
        // order is an enum, so == compares it.
        return percent == modifier.percent
                && Objects.equals(name, modifier.name)
                && order == modifier.order
                && Objects.equals(limit, modifier.limit);
    }

    @Override
    public int hashCode() {
        // This hashes the same four fields that equals compares, so equal modifiers hash alike.
        return Objects.hash(name, order, limit, percent);
    }
}
