package com.ibm.smarts.ca.core.impl.dashboardgenerator;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.smarts.common.modifiers.BaseFilter;
import com.ibm.smarts.visualization.recommender.schema.VisColumn;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * One generated chart of a content group: its content type, the visualization it is drawn with,
 * the columns bound to that visualization and the filters applied to it.
 */
public class ChartContent {

    private final ContentType type;
    /**
     * One of the chart ids a request can include or exclude.
     */
    private final String visId;
    /**
     * Filled by copying in the constructor, so the caller's lists can change later without
     * affecting this content.
     */
    private final List<VisColumn> columns = new ArrayList<>();
    private final List<BaseFilter> filters = new ArrayList<>();

    /**
     * A missing "columns" or "filters" key gives an empty list.
     */
    @JsonCreator
    public ChartContent(@JsonProperty("type") ContentType typeIn, @JsonProperty("visId") String visIdIn,
                        @JsonProperty("columns") List<VisColumn> columnsIn,
                        @JsonProperty("filters") List<BaseFilter> filtersIn) {
        type = typeIn;
        visId = visIdIn;
        if (columnsIn != null) {
            columns.addAll(columnsIn);
        }
        if (filtersIn != null) {
            filters.addAll(filtersIn);
        }
    }

    public ContentType getType() {
        return type;
    }

    public String getVisId() {
        return visId;
    }

    public List<VisColumn> getColumns() {
        // Read-only view of the held list. It reflects the list but cannot change it.
        return Collections.unmodifiableList(columns);
    }

    public List<BaseFilter> getFilters() {
        return Collections.unmodifiableList(filters);
    }

    /**
     * Spelled like ContentGroup.toJSONObjcet, which calls it. The type is written by its JSON name.
     */
    public JSONObject toJSONObjcet() {

        JSONObject json = new JSONObject();
        // A null type is written as a JSON null, not omitted.
        json.put("type", type == null ? null : type.toJSON());
        json.put("visId", visId);
        JSONArray jsonColumns = new JSONArray();
        // Both arrays are always present, empty when the content has no columns or filters.
        columns.stream().forEach(c -> jsonColumns.add(c.toJSONObject()));
        json.put("columns", jsonColumns);
        JSONArray jsonFilters = new JSONArray();
        filters.stream().forEach(f -> jsonFilters.add(f.toJSONObject()));
        json.put("filters", jsonFilters);
        return json;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ChartContent)) {
            return false;
        }
        ChartContent that = (ChartContent) o;
        // Lists are compared by element through their read-only views. Equality covers the same
        // four fields that hashCode uses.
        return getType() == that.getType() && Objects.equals(getVisId(), that.getVisId())
                && Objects.equals(getColumns(), that.getColumns()) && Objects.equals(getFilters(), that.getFilters());
    }

    @Override
    public int hashCode() {
        return Objects.hash(getType(), getVisId(), getColumns(), getFilters());
    }
}
