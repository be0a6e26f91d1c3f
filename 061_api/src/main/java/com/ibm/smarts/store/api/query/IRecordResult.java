package com.ibm.smarts.store.api.query;

/**
 * The interface holding a record class.
 *
 * @param <T> the type of the record.
 *
 */
public interface IRecordResult<T> {

    /**
     * Getter.
     *
     * @return the record
     */
    IRecord<T> getRecord();

    /**
     * Getter.
     *
     * @return score for current record
     */
    float getScore();
}
