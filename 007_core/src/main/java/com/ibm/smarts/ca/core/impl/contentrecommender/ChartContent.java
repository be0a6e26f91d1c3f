package com.ibm.smarts.ca.core.impl.contentrecommender;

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
 * One recommended content of a group: its content type, the visualization it is drawn with, the
 * columns bound to that visualization and the filters applied to it.
 */
public class ChartContent {
    /**
     * The visualization id is one of the chart ids a request can include or exclude. The lists are
     * never null.
     */
    private final ContentType type;
    private final String visId;
    /**
     * Copied in the constructor, so later changes to the lists passed in are not seen here.
     */
    private final List<VisColumn> columns = new ArrayList<>();
    private final List<BaseFilter> filters = new ArrayList<>();

    /**
     * A missing "columns" or "filters" key gives an empty list.
     */
    @JsonCreator
    public ChartContent(@JsonProperty("type") ContentType type,
                        @JsonProperty("visId") String visId,
                        @JsonProperty("columns") List<VisColumn> columns,
                        @JsonProperty("filters") List<BaseFilter> filters) {
        this.type = type;
        this.visId = visId;
        if(columns != null) {
            this.columns.addAll(columns);
        }
        if(filters != null) {
            this.filters.addAll(filters);
        }
    }

    public ContentType getType() {
        return type;
    }

    public String getVisId() {
        return visId;
    }

    public List<VisColumn> getColumns() {
        // Read-only view over the field, not a snapshot. Callers cannot add or remove columns.
        return Collections.unmodifiableList(columns);
    }

    public List<BaseFilter> getFilters() {
        return Collections.unmodifiableList(filters);
    }

    /**
     * Spelled like ContentGroup.toJSONObjcet, which calls it. The type is written by its JSON name.
     */
    public JSONObject toJSONObjcet() {
        final JSONObject json = new JSONObject();
        // A null type is written as a JSON null, not left out.
        json.put("type", this.type == null ? null : this.type.toJSON());
        json.put("visId", this.visId);
        final JSONArray jsonColumns = new JSONArray();
        // Columns and filters are always written, as empty arrays when there are none.
        this.columns.stream().forEach(c -> jsonColumns.add(c.toJSONObject()));
        json.put("columns", jsonColumns);
        final JSONArray jsonFilters = new JSONArray();
        this.filters.stream().forEach(f -> jsonFilters.add(f.toJSONObject()));
        json.put("filters", jsonFilters);
        return json;
    }

    @Override
    public boolean equals(Object o) {
        if(this == o) return true;
        if(!(o instanceof ChartContent)) return false;
        ChartContent that = (ChartContent) o;
        // Equality and hashCode use the same four fields, so equal contents hash alike.
        return getType() == that.getType() &&
                Objects.equals(getVisId(), that.getVisId()) &&
                Objects.equals(getColumns(), that.getColumns()) &&
                Objects.equals(getFilters(), that.getFilters());
    }

    @Override
    public int hashCode() {
        // The unmodifiable views compare and hash by the elements of the lists they wrap.
        return Objects.hash(getType(), getVisId(), getColumns(), getFilters());
    }
}
