/*
 * Holds a labelled list of chart contents, several of which a Container gathers. The list is
 * copied in on construction and handed out read-only, and toJSONObjcet writes label, description
 * and each content's own JSON object for Container.toJSONObject to embed.
 */
package com.ibm.smarts.ca.core.impl.contentrecommender;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * A group of related contents.
 */
public class ContentGroup {
    private final String label;
    private final String description;
    /**
     * Filled only by the constructors; both need a non-null list, since addAll is called on it
     * with no null check, unlike Container's Jackson constructor.
     */
    private final List<ChartContent> contents = new ArrayList<>();

    public ContentGroup(List<ChartContent> contents) {
        this.label = null;
        this.description = null;
        this.contents.addAll(contents);
    }

    @JsonCreator
    public ContentGroup(@JsonProperty("label") String label,
                        @JsonProperty("description") String description,
                        @JsonProperty("contents") List<ChartContent> contents) {
        this.label = label;
        this.description = description;
        this.contents.addAll(contents);
    }

    public String getLabel() {
        return label;
    }

    public String getDescription() {
        return description;
    }

    public List<ChartContent> getContents() {
        // Read-only view of the internal list; adding or removing through it throws
        // UnsupportedOperationException.
        return Collections.unmodifiableList(contents);
    }

    public JSONObject toJSONObjcet() {
        final JSONObject json = new JSONObject();
        json.put("label", this.label);
        json.put("description", this.description);
        final JSONArray jsonContents = new JSONArray();
        this.contents.stream().forEach(c -> jsonContents.add(c.toJSONObjcet()));
        json.put("contents", jsonContents);
        return json;
    }

    @Override
    public boolean equals(Object o) {
        if(this == o) return true;
        if(!(o instanceof ContentGroup)) return false;
        ContentGroup that = (ContentGroup) o;
        // Contents compare element by element in order, using each ChartContent's equals.
        return Objects.equals(getLabel(), that.getLabel()) &&
                Objects.equals(getDescription(), that.getDescription()) &&
                Objects.equals(getContents(), that.getContents());
    }

    @Override
    public int hashCode() {
        return Objects.hash(getLabel(), getDescription(), getContents());
    }

    @Override
    public String toString() {
        // Falls back to Object's text of class name and hash, so groups printed inside
        // Container.toString show no field values.
        return super.toString();
    }
}
