package com.ibm.smarts.store.api.query;

import java.util.List;

/**
 * A callback used when returning query results from the API.
 *
 *
 *
 */
public interface IQueryResultCallback<T> {
    /**
     * Take the results from the query events.
     *
     * @param results The list of records returned from a query.
     */
    void take(List<IRecordResult<T>> results);

    /**
     * Indicate that the stream has ended naturally.
     */
    void success();

    /**
     * Indicate that the stream was closed due to an error - the error should be provided.
     *
     * @param error The cause of an error.
     */
    void failure(Throwable error);
}
