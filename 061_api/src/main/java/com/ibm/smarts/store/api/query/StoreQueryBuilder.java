package com.ibm.smarts.store.api.query;

import com.ibm.smarts.core.exceptions.InternalException;
import com.ibm.smarts.store.api.query.IFieldSearch.QueryType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Implementation of a StoreQueryBuilder to create an IStoreQuery instance.
 *
 *
 * @see StoreQuery
 */
public class StoreQueryBuilder implements IStoreQueryBuilder {

    /** default number to return for a single query. */
    private static final int DEFAULT_RESULT_COUNT = 10000;

    /**
     * <p>Field to store as the documents to be returned from a query.</p>
     *
     */
    private int size = DEFAULT_RESULT_COUNT;

    /**
     * Tie breaker between 0 and 1 for what to do when the query has only SHOULD clauses.
     * Number of matching clauses to return. dismax query uses this value as the number of optional clauses that must match.
     *
     */
    private float tieBreaker;

    /**
     * <p>Field to store the fields to be searched on.</p>
     *
     */
    private final List<IFieldSearch> searchFields = new ArrayList<>();

    /**
     * Constructor.
     */
    public StoreQueryBuilder() {
    }

    /**
     * <p>Method to set the number of results to be returned.</p>
     *
     * @param size the number of results to return
     * @return the builder
     */
    @Override
    public IStoreQueryBuilder setMaxReturnedDocs(int size) {
        // Only the upper bound is checked; zero or negative sizes are accepted.
        if (size > DEFAULT_RESULT_COUNT) {
            throw new InternalException("Size cannot be more than: {0}", DEFAULT_RESULT_COUNT);
        }
        this.size = size;
        return this;
    }

    /**
     * <p>Method to add a filter to the query, this filter is a hard set, and cannot effect the style of results.</p>
     *
     * @param field the field
     * @param filters the filters to apply.
     * @return the builder
     */
    @Override
    public IStoreQueryBuilder addFilter(String field, String... filters) {
        // A null or empty varargs array adds nothing; the later blank filtering, however, can
        // still leave an empty array behind.
        if(ArrayUtils.isNotEmpty(filters)) {
            // Null, empty and whitespace-only values are dropped, so ("a", " ", null) keeps only
            // "a".
            filters = Arrays.stream(filters)
                    .filter(StringUtils::isNotBlank)
                    .toArray(String[]::new);
            searchFields.add(new FieldSearch(field, filters, QueryType.FILTER));
        }
        return this;
    }

    /**
     * <p>Add query.</p>
     * <p>Boosts the provided field.</P>
     *
     * @param field the field to boost.
     * @param query the query
     * @param boost The boost for the given field.
     * @return the builder
     */
    @Override
    public IStoreQueryBuilder addQuery(String field, String query, float boost) {
        // Boosted queries are still dismax searches; only the boost value differs from a plain
        // addQuery.
        searchFields.add(new BoostedFieldSearch(field, query, QueryType.DIS_MAX, boost));
        return this;
    }

    /**
     * <p>Add a query to the store query.</p>
     *
     * @param field name of the field
     * @param query the query
     * @return the builder
     */
    @Override
    public IStoreQueryBuilder addQuery(String field, String query) {
        searchFields.add(new FieldSearch(field, query, QueryType.DIS_MAX));
        return this;
    }

    /**
     * <p>Build function to create a {@link IStoreQuery} from the current setup of the builder.</p>
     *
     * @return A {@link IStoreQuery} from the current setup.
     */
    @Override
    public IStoreQuery build() {
        // The live searchFields list is shared rather than copied, so queries built earlier see
        // fields added later.
        return new StoreQuery(searchFields, size, tieBreaker);
    }

    @Override
    public IStoreQueryBuilder setTieBreaker(float tieBreaker) {
        // Both 0 and 1 are allowed. NaN passes this check because every comparison with NaN is
        // false.
        if (tieBreaker > 1 || tieBreaker < 0) {
            throw new InternalException("tie breaker must be between 0 and 1");
        }
        this.tieBreaker = tieBreaker;
        return this;
    }
}
