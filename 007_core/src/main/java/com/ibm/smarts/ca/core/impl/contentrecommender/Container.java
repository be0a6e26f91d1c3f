/*
 * Holds a labelled set of content groups, with a flag marking predictive content, as read from or
 * written to JSON. Jackson builds it through the annotated constructor, while other code can build
 * an unlabelled, non-predictive one from groups alone. It serialises two ways: toJSON goes through
 * the shared JAXB helper, and toJSONObject builds the tree by hand, asking each ContentGroup for
 * its own object.
 */
package com.ibm.smarts.ca.core.impl.contentrecommender;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.smarts.common.util.CommonJAXBHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Related content items grouped by their content category.
 */
public class Container {

    private final String label;
    private final String description;
    /**
     * A fresh list owned by this object; constructors copy the given groups into it, but getGroups
     * hands out this list itself, so callers can change it.
     */
    private final List<ContentGroup> groups = new ArrayList<>();
    private final boolean predictive;

    /**
     * The groups list must not be null, since addAll is called on it directly; label and
     * description stay null and predictive is false.
     */
    public Container(List<ContentGroup> contentGroups) {
        this.label = null;
        this.description = null;
        this.groups.addAll(contentGroups);
        this.predictive = false;
    }

    @JsonCreator
    public Container(@JsonProperty("label") String label,
                     @JsonProperty("description") String description,
                     @JsonProperty("groups") List<ContentGroup> contentGroups,
                     @JsonProperty("predictive") boolean isPredictive) {
        this.label = label;
        this.description = description;
        // A missing groups key leaves the list empty instead of failing.
        if(contentGroups != null) {
            this.groups.addAll(contentGroups);
        }
        this.predictive = isPredictive;
    }

    public boolean getPredictive() {
        return predictive;
    }

    public String getLabel() {
        return label;
    }

    public String getDescription() {
        return description;
    }

    public List<ContentGroup> getGroups() { return groups; }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Container)) return false;
        Container container = (Container) o;
        // Two containers are equal when label, description, the groups element by element in
        // order, and the predictive flag all match.
        return Objects.equals(getLabel(), container.getLabel()) &&
                Objects.equals(getDescription(), container.getDescription()) &&
                Objects.equals(getGroups(), container.getGroups())&&
                Objects.equals(predictive, container.predictive);
    }

    public String toJSON() {
        return CommonJAXBHelper.marshalToJSON(this, true);
    }

    public JSONObject toJSONObject() {
        final JSONObject json = new JSONObject();
        json.put("label", this.label);
        json.put("description", this.description);
        final JSONArray jsonGroups = new JSONArray();
        // Each group writes its own label, description and contents, so the result nests group
        // objects inside this container's object.
        this.groups.stream().forEach(c -> jsonGroups.add(c.toJSONObjcet()));
        json.put("groups", jsonGroups);
        json.put("predictive", this.predictive);
        return json;
    }

    @Override
    public int hashCode() {
        // Leaves out predictive, so containers that differ only in that flag share a hash code,
        // which still agrees with equals.
        return Objects.hash(getLabel(), getDescription(), getGroups());
    }

    @Override
    public String toString() {
        return "Container{" +
                "label='" + label + '\'' +
                ", description='" + description + '\'' +
                ", groups=" + groups +
                ", predictive=" + predictive +
                '}';
    }
}
