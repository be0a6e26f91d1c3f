package com.ibm.smarts.store.api.query;

/**
 * The default implementation for how to search in a particular field.
 *
 */
public class FieldSearch implements IFieldSearch {
    /**
     * <p>The name of the field to be searched on.</p>
     *
     */
    private final String field;

    /**
     * <p>An array of keywords to be applied for a query.</p>
     *
     */
    private final String[] queries;

    /**
     * <p>Type of query to be output.</p>
     *
     */
    private final QueryType type;

    /**
     * Constructor.
     *
     * @param field The name of the field to be searched on.
     * @param query A keyword to be applied for a query.
     * @param type Type of query to be output.
     */
    public FieldSearch(String field, String query, QueryType type) {
        // A null query yields an array holding one null, not an empty array.
        this(field, new String[] {query}, type);
    }

    /**
     * Constructor.
     *
     * @param field The name of the field to be searched on.
     * @param queries An array of keywords to be applied for a query.
     * @param type Type of query to be output.
     */
    public FieldSearch(String field, String[] queries, QueryType type) {
        this.field = field;
        // The array is kept by reference; later changes made by the caller show through
        // getQueries.
        this.queries = queries;
        this.type = type;
    }

    @Override
    public String getField() {
        return field;
    }

    @Override
    public String[] getQueries() {
        return queries;
    }

    @Override
    public QueryType getType() {
        return type;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("[FieldSearch");
        sb.append(" type=" + type);
        sb.append(" field=" + field);
        // Queries are joined with spaces; this throws if queries is null, and prints "null" for
        // null entries.
        sb.append(" query=" + String.join(" ", queries));
        sb.append("]");
        String ret = sb.toString();
        return ret;
    }
}
