package com.ibm.smarts.store.api.query;

import java.util.List;
import java.util.Optional;

/**
 * The predicates that developers will be able to use for searching.
 *
 */
public interface IStoreQuery {
    /**
     * <p>The fields to be searched on.</p>
     *
     * @return the search fields.
     */
    List<IFieldSearch> getSearchFields();

    /**
     * <p>The maximum number of return documents wanted.</p>
     *
     * @return the max return number.
     */
	int getSize();

	/**
	 * <p>Flag between 0 and 1 for what to do when the query has only SHOULD clauses.
	 * Number of matching clauses to return. dismax query uses this value as the number of optional clauses that must match.</p>
	 *
	 * @param tieBreaker the tie breaker value
	 */
	void setTieBreaker(float tieBreaker);


	/**
	 * <p>Getter for the tieBreaker.</p>
	 *
	 * @return the tie breaker value
	 */
	float getTieBreaker();

	/**
	 * Setter.
	 *
	 * @param languages The new languages to set for the query
	 */
	void setLanguages(String... languages);

	/**
	 * Getter.
	 *
	 * @return the languages used for the query
	 */
	String[] getLanguages();

	/**
	 * Helper method to determine if there are any languages set for the current query.
	 *
	 * @return if there anything in the {@link #getLanguages()} array.
	 */
	default boolean hasLanguages() {
		// A null array and an empty array both count as "no languages".
		return getLanguages() != null && getLanguages().length > 0;
	};

    /**
     * Gets the list of queries set for the given field name.
     *
     * @param fieldName the name of the field
     * @return queries set for the field
     */
    default String[] getSearchFields(String fieldName) {
        // Only the first entry with a matching field name is used, so queries from a later filter
        // or query on the same field are ignored here.
        Optional<IFieldSearch> fields = getSearchFields().stream()
                .filter((f) -> f.getField().equals(fieldName)).findFirst();
        if (fields.isPresent()) {
            return fields.get().getQueries();
        }
        // A missing field gives an empty array, never null.
        return new String[] {};
    }
}
