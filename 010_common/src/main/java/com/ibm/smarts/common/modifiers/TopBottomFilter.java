/*
 * Keeps the top or bottom entries of a column, counted either as a number or as a percentage,
 * along with a byColumn, a domainSize and an optional byAggregate. Constructors fill the fields
 * directly, and negate copies a filter and swaps TOP and BOTTOM. getFilterStringType folds method
 * and type into one of four strings. toJSONObject, equals and hashCode cover all five fields
 * together with the base class's data.
 */
package com.ibm.smarts.common.modifiers;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ibm.json.java.JSONObject;
import com.ibm.smarts.schema.AggregationType;

public class TopBottomFilter extends BaseFilter {
    private TopBottomFilterType topBottomType;
    private TopBottomFilteringMethod method;
    private String byColumn;
    /**
     * The default of 3 remains only when the copy constructor gets null; every other constructor
     * sets domainSize explicitly.
     */
    private int domainSize = 3;
    private AggregationType byAggregate;

    public TopBottomFilter(String columnId, TopBottomFilterType type, TopBottomFilteringMethod method, String byCol,
            int domainSize) {
        // Delegates with null filterId and label, leaving byAggregate null.
        this(columnId, null, null, type, method, byCol, domainSize);
    }

    public TopBottomFilter(String columnId, TopBottomFilterType type, TopBottomFilteringMethod method, String byCol,
                           int domainSize, AggregationType byAggregate) {
        // Same delegation, also setting byAggregate.
        this(columnId, null, null, type, method, byCol, domainSize, byAggregate);
    }

    /**
     * Jackson builds instances through this seven-argument creator, whose parameters do not
     * include byAggregate.
     */
    @JsonCreator
    public TopBottomFilter(@JsonProperty("columnId") String columnId,
                           @JsonProperty("filterId") String filterId,
                           @JsonProperty("label") String label,
                           @JsonProperty("type") TopBottomFilterType type,
                           @JsonProperty("method") TopBottomFilteringMethod method,
                           @JsonProperty("byCol") String byCol,
                           @JsonProperty("domainSize") int domainSize) {
        super(columnId, filterId, label);
        topBottomType = type;
        this.method = method;
        byColumn = byCol;
        this.domainSize = domainSize;
    }

    /**
     * Makes the same assignments as the seven-argument creator, plus byAggregate.
     */
    public TopBottomFilter(@JsonProperty("columnId") String columnId,
                           @JsonProperty("filterId") String filterId,
                           @JsonProperty("label") String label,
                           @JsonProperty("type") TopBottomFilterType type,
                           @JsonProperty("method") TopBottomFilteringMethod method,
                           @JsonProperty("byCol") String byCol,
                           @JsonProperty("domainSize") int domainSize,
                           @JsonProperty("byAggregate") AggregationType byAggregate) {
        super(columnId, filterId, label);
        topBottomType = type;
        this.method = method;
        byColumn = byCol;
        this.domainSize = domainSize;
        this.byAggregate = byAggregate;
    }

    /**
     * A null source gives an empty columnId, null filterId and label, null type, method, byColumn
     * and byAggregate, and the default domainSize of 3.
     */
    public TopBottomFilter(TopBottomFilter other) {
        super(other != null ? other.getColumnId() : "", other != null ? other.getFilterId() : null,
                other != null ? other.getLabel() : null);
        if (other != null) {
            this.topBottomType = other.topBottomType;
            this.method = other.method;
            this.byColumn = other.byColumn;
            this.domainSize = other.domainSize;
            this.byAggregate = other.byAggregate;
        }
    }

    public static TopBottomFilter negate(TopBottomFilter source) {
        // If source is null or has no type, the copy's type is null and the equals call below
        // throws NullPointerException.
        TopBottomFilter filter = new TopBottomFilter(source);
        // Any type other than BOTTOM, which means TOP, becomes BOTTOM.
        if (filter.getTopBottomType().equals(TopBottomFilterType.BOTTOM))
            filter.setTopBottomType(TopBottomFilterType.TOP);
        else
            filter.setTopBottomType(TopBottomFilterType.BOTTOM);
        return filter;
    }

    public TopBottomFilterType getTopBottomType() {
        return topBottomType;
    }

    public void setTopBottomType(TopBottomFilterType type) {
        topBottomType = type;
    }

    public TopBottomFilteringMethod getMethod() {
        return method;
    }

    public void setMethod(TopBottomFilteringMethod method) {
        this.method = method;
    }

    public String getByColumn() {
        return byColumn;
    }

    public void setByColumn(String byColumn) {
        this.byColumn = byColumn;
    }

    public int getDomainSize() {
        return domainSize;
    }

    public void setDomainSize(int domainSize) {
        this.domainSize = domainSize;
    }

    @Override
    public JSONObject toJSONObject() {
        JSONObject obj = new JSONObject();
        super.toJSONObject(obj);
        // topBottomType and method must be non-null because name() is called on them, while
        // byAggregate is written only when set.
        obj.put("topBottomType", topBottomType.name());
        obj.put("method", method.name());
        obj.put("byColumn", byColumn);
        obj.put("domainSize", domainSize);
        if (null != byAggregate) {
            obj.put("byAggregate", byAggregate.name());
        }
        return obj;
    }

    public AggregationType getByAggregate() {
        return byAggregate;
    }

    public void setByAggregate(AggregationType byAggregate) {
        this.byAggregate = byAggregate;
    }

    @Override
    public FilterType getType() {
        return FilterType.TOP_BOTTOM;
    }

    /**
     * Example: PERCENTAGE with TOP gives toppercent, while COUNT with BOTTOM, and any case where
     * method or type is null, falls through to bottomcount.
     */
    public String getFilterStringType() {
        if (method == TopBottomFilteringMethod.PERCENTAGE && topBottomType == TopBottomFilterType.TOP)
            return "toppercent";
        if (method == TopBottomFilteringMethod.PERCENTAGE && topBottomType == TopBottomFilterType.BOTTOM)
            return "bottompercent";
        if (method == TopBottomFilteringMethod.COUNT && topBottomType == TopBottomFilterType.TOP)
            return "topcount";
        return "bottomcount";// COUNT, BOTTOM
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        // super.equals runs before the class check, so the base class handles a null or foreign
        // object first.
        if (!super.equals(obj))
            return false;
        if (getClass() != obj.getClass())
            return false;
        TopBottomFilter other = (TopBottomFilter) obj;
        // Enums compare with != because each constant is a single instance, which also handles
        // null.
        if (byAggregate != other.byAggregate)
            return false;
        if (byColumn == null) {
            if (other.byColumn != null)
                return false;
        } else if (!byColumn.equals(other.byColumn))
            return false;
        if (domainSize != other.domainSize)
            return false;
        if (method != other.method)
            return false;
        if (topBottomType != other.topBottomType)
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        // Starts from super.hashCode so the hash matches equals, which also calls super.equals.
        int result = super.hashCode();
        result = prime * result + ((byAggregate == null) ? 0 : byAggregate.hashCode());
        result = prime * result + ((byColumn == null) ? 0 : byColumn.hashCode());
        result = prime * result + domainSize;
        result = prime * result + ((method == null) ? 0 : method.hashCode());
        result = prime * result + ((topBottomType == null) ? 0 : topBottomType.hashCode());
        return result;
    }
}
