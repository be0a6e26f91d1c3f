package com.ibm.smarts.nlu.resolver.internal.utils;

import org.apache.commons.lang3.tuple.ImmutablePair;

/**
 * Two values held together, such as a resolution context and one of its candidates.
 *
 * @param <L>   Left value
 * @param <R>   Right value
 */
public class Pair<L, R> extends ImmutablePair<L, R> {

    /**
     * Both values are fixed at construction and cannot be replaced later.
     */
    public Pair(L left, R right) {
        super(left, right);
    }
}
