package com.ibm.smarts.nlu.resolver.internal.utils;

/**
 * Two values held together, such as a resolution context and one of its candidates.
 *
 * @param <L>   Left value
 * @param <R>   Right value
 */
public class Pair<L, R> {
    private final L left;
    private final R right;

    public Pair(L left, R right) {
        this.left = left;
        this.right = right;
    }

    public L getLeft() {
        return left;
    }

    public R getRight() {
        return right;
    }
}
