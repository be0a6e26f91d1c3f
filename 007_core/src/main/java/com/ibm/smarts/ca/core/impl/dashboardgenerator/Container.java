/*
 * Holds one container of a generated dashboard: an optional label and description, an ordered list
 * of ContentGroups and a predictive flag. Containers form the top of the response tree, where a
 * response holds containers, containers hold groups and groups hold chart contents. A container is
 * built either directly from a list of groups or by Jackson from JSON. toJSONObject converts the
 * tree by hand into JSON4J objects, delegating to ContentGroup.toJSONObjcet for each group, while
 * toJSON goes through CommonJAXBHelper.
 */
package com.ibm.smarts.ca.core.impl.dashboardgenerator;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.smarts.common.util.CommonJAXBHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class Container {
    private final String label;
    private final String description;
    /**
     * Both constructors copy the caller's entries into this list, so later changes to the caller's
     * list do not reach it. getGroups, however, returns this live list, not a copy.
     */
    private final List<ContentGroup> groups = new ArrayList<>();
    private final boolean predictive;

    /**
     * groupsIn must not be null, because addAll throws NullPointerException on null. The label and
     * description stay null and predictive is false.
     */
    public Container(List<ContentGroup> groupsIn) {
        label = null;
        description = null;
        groups.addAll(groupsIn);
        predictive = false;
    }

    @JsonCreator
    public Container(@JsonProperty("label") String labelIn,
                     @JsonProperty("description") String descriptionIn,
                     @JsonProperty("groups") List<ContentGroup> groupsIn,
                     @JsonProperty("predictive") boolean isPredictive) {
        label = labelIn;
        description = descriptionIn;
        // When the "groups" key is absent Jackson passes null, and this guard leaves the list
        // empty instead of throwing.
        if (groupsIn != null) {
            groups.addAll(groupsIn);
        }

        predictive = isPredictive;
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

    public List<ContentGroup> getGroups() {
        return groups;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Container)) {
            return false;
        }
        Container container = (Container) o;
        // Equality compares all four fields, with the predictive booleans autoboxed for
        // Objects.equals.
        return Objects.equals(getLabel(), container.getLabel()) && Objects.equals(getDescription(),
                container.getDescription()) && Objects.equals(getGroups(),
                container.getGroups()) && Objects.equals(predictive, container.predictive);
    }

    public String toJSON() {
        return CommonJAXBHelper.marshalToJSON(this, true);
    }

    public JSONObject toJSONObject() {

        JSONObject json = new JSONObject();
        json.put("label", label);
        json.put("description", description);
        JSONArray jsonGroups = new JSONArray();
        // Each group is converted in list order, so the JSON array keeps the same order as groups.
        groups.stream().forEach(c -> jsonGroups.add(c.toJSONObjcet()));
        json.put("groups", jsonGroups);
        json.put("predictive", predictive);
        return json;
    }

    @Override
    public int hashCode() {
        // predictive is left out of the hash. Two containers that differ only in predictive are
        // unequal but hash alike, and the equals/hashCode contract allows this.
        return Objects.hash(getLabel(), getDescription(), getGroups());
    }

    @Override
    public String toString() {
        return "Container{" + "label='" + label + '\'' + ", description='" + description + '\'' + ", groups=" + groups +
                ", predictive=" + predictive + '}';
    }
}
