package com.ibm.smarts.store.api.query;

/**
 * The interface for searching in a particular field.
 *
 *
 * @see FieldSearch
 *
 */
public interface IFieldSearch {
    /**
     * The query type for searching.
     */
    public enum QueryType {
        /** Disjunction maximum query*/
        DIS_MAX /** a collection of zero or more disjunction queries*/,
        /** Filter query*/
        FILTER
    }

    /**
     * The array of keywords to be applied to the field.
     *
     * @return An array of keywords to be applied for a query.
     */
    public String[] getQueries();

    /**
     * Gets a String representation of the field to be searched for.
     *
     * @return The name of the field to be searched on.
     */
    public String getField();

    /**
     * Gets a underlying query type of this query search.
     *
     * @return Type of query to be output.
     */
    public QueryType getType();

    /**
     * Helper method to determine if the given field search is a dismax search.
     *
     * @return true for dismax.
     */
    default boolean isDisMax() {
        // Delegates to isType, so a null type makes this throw rather than return false.
        return isType(QueryType.DIS_MAX);
    }

    /**
     * Helper method to determine if the given field search is a filter type search.
     *
     * @return true for filter.
     */
    default boolean isFilter() {
        return isType(QueryType.FILTER);
    }

    /**
     * Helper method that determine this field search's query type against a given query type.
     *
     * @param type The {@link QueryType} being checked against.
     * @return true if of the same type.
     */
    default boolean isType(QueryType type) {
        // Throws NullPointerException when getType returns null; the argument may be null and just
        // gives false.
        return getType().equals(type);
    }
}
