package com.ibm.smarts.store.api.query;

import java.util.Arrays;
import java.util.List;

/**
 * A overall query that encapsulates a query that an end user would want to send through the store - e.g.
 *  <pre> store.query(isystem, triggerType, query);</pre>
 * <p>A key method to create this session is the {@link IStoreQueryBuilder}.</p>
 *
 * <p>Current supported constraints are:</p>
 *
 * <ul>
 * <li>Full-matching - on single or multiple fields i.e. MUST match the search criteria</li>
 * <li>Filters - on single or multiple fields i.e. MUST match the search criteria</li>
 * <li>Number of results required</li>
 * <li>Number of MUST clauses that must match</li>
 * </ul>
 *
 * @see IStoreQuery
 *
 */
public class StoreQuery implements IStoreQuery {
    /**
     * <p>A list of FieldSearches that are to be applied to the index.</p>
     *
     */
    private final List<IFieldSearch> searchFields;

    /**
     * <p>The size of the query required - e.g, how many results are to be returned.</p>
     *
     */
    private final int size;

    /**
     * Float between 0 and 1 for what to do when the query has only SHOULD clauses.
     * Number of matching clauses to return. dismax query uses this value as the number of optional clauses that must match.
     */
    private float tieBreaker;

    /** The languages of the query */
    private String[] languages = null;

    /**
     * Realistically, this is a package private constructor, and should only be called by the {@link StoreQueryBuilder}.
     *
     * @param searchFields the fields to be searched on
     * @param size the maximum number of results
     * @param tieBreaker the tie breaker value
     */
    public StoreQuery(List<IFieldSearch> searchFields, int size, float tieBreaker) {
        // The list is stored as given; the builder passes its own list, so later builder calls
        // change this query too.
        this.searchFields = searchFields;
        this.size = size;
        // The constructor does not range-check this value, and neither does setTieBreaker here;
        // only StoreQueryBuilder limits it to 0 to 1.
        this.tieBreaker = tieBreaker;
    }

    /* (non-Javadoc)
     * @see com.ibm.smarts.store.api.query.IStoreQuery#getSearchFields()
     */
    @Override
    public List<IFieldSearch> getSearchFields() {
        return searchFields;
    }

    /* (non-Javadoc)
     * @see com.ibm.smarts.store.api.query.IStoreQuery#getSize()
     */
    @Override
    public int getSize() {
        return size;
    }

    /* (non-Javadoc)
     * @see com.ibm.smarts.store.api.query.IStoreQuery#setTieBreaker(float)
     */
    @Override
    public void setTieBreaker(float tieBreaker) {
        this.tieBreaker = tieBreaker;
    }

    /* (non-Javadoc)
     * @see com.ibm.smarts.store.api.query.IStoreQuery#getTieBreaker()
     */
    @Override
    public float getTieBreaker() {
        return tieBreaker;
    }

    /* (non-Javadoc)
     * @see com.ibm.smarts.store.api.query.IStoreQuery#setLanguages(java.lang.String[])
     */
    @Override
    public void setLanguages(String... languages) {
        // Stored as given, with no copy or null check; hasLanguages treats null and empty the
        // same.
        this.languages = languages;
    }

    /* (non-Javadoc)
     * @see com.ibm.smarts.store.api.query.IStoreQuery#getLanguages()
     */
    @Override
    public String[] getLanguages() {
        return languages;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("[StoreQuery");
        sb.append(" fields=" + searchFields);
        sb.append(" size=" + size);
        sb.append(" tie breaker=" + tieBreaker);
        // Arrays.toString prints "null" when no languages were set.
        sb.append(" languages=" + Arrays.toString(languages));
        sb.append("]");
        String ret = sb.toString();
        return ret;
    }
}
