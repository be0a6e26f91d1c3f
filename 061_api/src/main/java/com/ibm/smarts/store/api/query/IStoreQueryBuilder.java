package com.ibm.smarts.store.api.query;

/**
 * A factory that helps developers build a IStoreQuery object.
 *
 * Builder for IStoreQueries.
 *
 */
public interface IStoreQueryBuilder {

    /** Maximum number that has been agreed upon to be the maximum we should ever return from any one query. */
    public static final int MAXIMUM_RESULT_COUNT = 10000;

    /**
     * <p>The maximum number of documents to be returned.</p>
     *
     *
     * @param size the number of results to return
     * @return the builder
     */
    public IStoreQueryBuilder setMaxReturnedDocs(int size);

    /**
     * Sets the tie breaker.
     *
     * @param tieBreaker the tie breaker
     * @return the builder
     */
    public IStoreQueryBuilder setTieBreaker(float tieBreaker);

    /**
     * <p>Add a query to the store query.</p>
     *
     *
     * @param field name of the field
     * @param query the query
     * @return the builder
     */
    public IStoreQueryBuilder addQuery(String field, String query);

    /**
     * <p>Add query.</p> <P>Boosts the provided field.</P>
     *
     * @param field the field to boost.
     * @param query the query
     * @param boost The boost for the given field.
     * @return the builder
     */
    public IStoreQueryBuilder addQuery(String field, String query, float boost);

    /**
     * <p>Add a filter to the query, this filter is a hard set, and cannot effect the style of results.</p>
     *
     * @param field the field
     * @param filters the filters to apply.
     * @return the builder
     */
    public IStoreQueryBuilder addFilter(String field, String... filters);

    /**
     * <p>Build function to create a {@link IStoreQuery} from the current setup of the builder.</p>
     *
     * @return A {@link IStoreQuery} from the current setup.
     */
    public IStoreQuery build();
}
