package com.ibm.smarts.recommenders.core.utils;

import org.apache.commons.lang3.tuple.ImmutablePair;

/**
 * Two values held together, such as the recommendations stream and the parameters that the
 * pipeline steps hand on to each other.
 *
 * @param <L> left value
 * @param <R> right value
 */
public class Pair<L, R> extends ImmutablePair<L, R> {

	/**
	 * Both values are fixed at construction; ImmutablePair rejects setValue.
	 */
	public Pair(L left, R right) {
		super(left, right);
	}
}
