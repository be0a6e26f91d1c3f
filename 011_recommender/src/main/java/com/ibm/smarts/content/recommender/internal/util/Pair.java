package com.ibm.smarts.content.recommender.internal.util;

import org.apache.commons.lang3.tuple.ImmutablePair;

/**
 * Two values held together, such as a column of a combination and its column info. Pairs with
 * equal members are equal.
 *
 * @param <L> Left value
 * @param <R> Right value
 */
public class Pair<L, R> extends ImmutablePair<L, R> {

    /**
     * Equality and hashing come from the commons-lang pair, which also equals any Map.Entry with
     * an equal key and value.
     */
    public Pair(L left, R right) {
        super(left, right);
    }
}
