package com.ibm.smarts.store.api.query;

/**
 * The interface holding a document class.
 *
 *
 */
public interface IDocResult {

    /**
     * Getter.
     *
     * @return an instance of {@link IDoc}
     */
    IDoc getDoc();

    /**
     * Getter.
     *
     * @return score for current doc
     */
    float getScore();
}
