/*
 * Holds a scored id with an optional primary flag, TopBottomFilter and Modifier. It is built
 * either directly from an id and a confidence or by Jackson from all five properties. equals and
 * hashCode use the same five values, so equal instances always share a hash code.
 */
package com.ibm.smarts.ca.core.impl.contentrecommender;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ibm.smarts.common.modifiers.Modifier;
import com.ibm.smarts.common.modifiers.TopBottomFilter;

import java.util.Objects;

public class TopicScope {
    private String id;
    private double confidence;
    private boolean isPrimary;
    private TopBottomFilter filter;
    private Modifier modifier;

    /**
     * Leaves isPrimary false and filter and modifier null, their field defaults.
     */
    public TopicScope(String id, double confidence) {
        this.id = id;
        this.confidence = confidence;
    }

    @JsonCreator
    public TopicScope(@JsonProperty("id") String id,
                      @JsonProperty("confidence") double confidence,
                      @JsonProperty("isPrimary") boolean isPrimary,
                      @JsonProperty("filter") TopBottomFilter filter,
                      @JsonProperty("modifier") Modifier modifier) {
        this.id = id;
        this.confidence = confidence;
        this.isPrimary = isPrimary;
        this.filter = filter;
        this.modifier = modifier;
    }

    public String getId() {
        return id;
    }

    public double getConfidence() {
        return confidence;
    }

    public boolean isPrimary() {
        return isPrimary;
    }

    public TopBottomFilter getFilter() {
        return filter;
    }

    public Modifier getModifier() {
        return modifier;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Using instanceof rather than getClass lets a subclass instance compare equal to a
        // TopicScope with the same values.
        if (!(o instanceof TopicScope)) return false;

        TopicScope that = (TopicScope) o;

        // Double.compare treats NaN as equal to itself and 0.0 as different from -0.0; modifier is
        // compared by reference.
        return Double.compare(that.getConfidence(), getConfidence()) == 0 &&
                isPrimary() == that.isPrimary() &&
                Objects.equals(getId(), that.getId()) &&
                Objects.equals(getFilter(), that.getFilter()) &&
                getModifier() == that.getModifier();
    }

    @Override
    public int hashCode() {
        return Objects.hash(getId(), getConfidence(), isPrimary(), getFilter(), getModifier());
    }

    @Override
    public String toString() {
        // Returns Object's default class-name-and-hash form, not the field values.
        return super.toString();
    }
}
