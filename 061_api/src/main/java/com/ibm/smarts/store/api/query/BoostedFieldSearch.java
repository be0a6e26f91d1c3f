package com.ibm.smarts.store.api.query;

/**
 * A boosted field search.
 *
 * <p>
 * A boosted version of the FieldSearch is to give it a higher score over other fields when searching documents.
 * </p>
 *
 * @see IFieldSearch
 */
public class BoostedFieldSearch extends FieldSearch {

    /**
     * <p>A positive decimal used to raise the score during a search on the field represented by this.</p>
     *
     */
    public final float boost;

    /**
     * Constructs a new BoostedFieldSearch.
     *
     * @param field The field to be searched.
     * @param query The query string
     * @param type The query type
     * @param boost The boost.
     */
    public BoostedFieldSearch(String field, String query, QueryType type, float boost) {
        // The single query is wrapped in a one-element array, matching what the single-query
        // FieldSearch constructor does.
        super(field, new String[] {query}, type);
        // Nothing here enforces that the boost is positive.
        this.boost = boost;
    }
}
