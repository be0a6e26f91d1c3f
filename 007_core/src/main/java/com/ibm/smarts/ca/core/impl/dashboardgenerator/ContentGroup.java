/*
 * Holds a labeled, ordered list of ChartContent entries, forming the middle level between a
 * Container and its charts. toJSONObjcet converts the group and each chart into JSON4J objects for
 * Container.toJSONObject.
 */
package com.ibm.smarts.ca.core.impl.dashboardgenerator;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class ContentGroup {

    private final String label;
    private final String description;
    /**
     * Entries are copied in at construction and exposed only through an unmodifiable view, so the
     * group's contents cannot change after it is built.
     */
    private final List<ChartContent> contents = new ArrayList<>();

    public ContentGroup(List<ChartContent> contentsIn) {
        label = null;
        description = null;
        contents.addAll(contentsIn);
    }

    /**
     * Unlike Container, this constructor has no null guard, so a missing "contents" value makes
     * addAll throw NullPointerException.
     */
    @JsonCreator
    public ContentGroup(@JsonProperty("label") String labelIn, @JsonProperty("description") String descriptionIn,
                        @JsonProperty("contents") List<ChartContent> contentsIn) {
        label = labelIn;
        description = descriptionIn;
        contents.addAll(contentsIn);
    }

    public String getLabel() {
        return label;
    }

    public String getDescription() {
        return description;
    }

    public List<ChartContent> getContents() {
        return Collections.unmodifiableList(contents);
    }

    public JSONObject toJSONObjcet() {

        JSONObject json = new JSONObject();
        json.put("label", label);
        json.put("description", description);
        JSONArray jsonContents = new JSONArray();
        // Each entry is converted by its own toJSONObjcet, in list order.
        contents.stream().forEach(c -> jsonContents.add(c.toJSONObjcet()));
        json.put("contents", jsonContents);
        return json;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ContentGroup)) {
            return false;
        }
        ContentGroup that = (ContentGroup) o;
        // Compares the unmodifiable views, whose equals delegates to the backing lists. Contents
        // therefore match only when the same elements appear in the same order.
        return Objects.equals(getLabel(), that.getLabel()) && Objects.equals(getDescription(),
                that.getDescription()) && Objects.equals(getContents(), that.getContents());
    }

    @Override
    public int hashCode() {
        return Objects.hash(getLabel(), getDescription(), getContents());
    }

    @Override
    public String toString() {
        // Falls back to Object's class-name-and-hash form, so Container.toString shows its groups
        // in that form.
        return super.toString();
    }
}
