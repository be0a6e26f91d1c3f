/*
 * Holds one column reference of an insight recipe combination: an id, plus an aggregation and an
 * auto grouping that stay null when the shorter constructors are used. The annotated constructor
 * maps the JSON names id, aggregation and autoGrouping. Value equality over all three fields lets
 * lists of these columns compare element by element, as IRCombination does.
 */
package com.ibm.smarts.content.recommender.api.content;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.ibm.smarts.schema.AggregationType;
import com.ibm.smarts.visualization.recommender.schema.AutoGrouping;

import java.util.Objects;

/**
 * A single column of an insight recipe: its id, with an optional aggregation type and auto grouping.
 */
public class IRColumn {

    //column SMARTS model attribute/measure/table column id
    String id;

    //aggregation for the specific columns
    AggregationType aggregationType;
    AutoGrouping autoGrouping;

    /**
     * The JSON name aggregation is stored in aggregationType, the same name the
     * getAggregation/setAggregation pair exposes.
     */
    public IRColumn(@JsonProperty("id") String id,
                    @JsonProperty("aggregation") AggregationType aggregationType,
                    @JsonProperty("autoGrouping") AutoGrouping autoGrouping) {
        this.id = id;
        this.aggregationType = aggregationType;
        this.autoGrouping = autoGrouping;
    }

    /**
     * Aggregation and auto grouping stay null.
     */
    public IRColumn(String id) {
        this.id = id;
    }

    /**
     * Auto grouping stays null.
     */
    public IRColumn(String id, AggregationType aggregationType) {
        this.id = id;
        this.aggregationType = aggregationType;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public AggregationType getAggregation() {
        return aggregationType;
    }

    public void setAggregation(AggregationType aggregationType) {
        this.aggregationType = aggregationType;
    }

    public AutoGrouping getAutoGrouping() {
        return autoGrouping;
    }

    public void setAutoGrouping(AutoGrouping autoGrouping) {
        this.autoGrouping = autoGrouping;
    }

    /**
     * Two columns are equal only when id, aggregation and auto grouping all match; aggregation is
     * compared by reference with ==, and a null id or grouping equals only another null.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof IRColumn)) return false;
        IRColumn irColumn = (IRColumn) o;
        return Objects.equals(getId(), irColumn.getId()) &&
                getAggregation() == irColumn.getAggregation() &&
                Objects.equals(getAutoGrouping(), irColumn.getAutoGrouping());
    }

    /**
     * Hashes the same three fields that equals compares, so equal columns land in the same bucket
     * in sets and maps.
     */
    @Override
    public int hashCode() {
        return Objects.hash(getId(), getAggregation(), getAutoGrouping());
    }

    @Override
    public String toString() {
        return "IRColumn{" +
                "id='" + id + '\'' +
                ", aggregationType=" + aggregationType +
                ", autoGrouping=" + autoGrouping +
                '}';
    }
}
