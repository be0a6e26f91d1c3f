package com.ibm.smarts.recommenders.core.utils;

/**
 * Two values held together, such as the recommendations stream and the parameters that the
 * pipeline steps hand on to each other.
 *
 * @param <L> left value
 * @param <R> right value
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
