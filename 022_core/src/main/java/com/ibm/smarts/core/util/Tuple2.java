package com.ibm.smarts.core.util;

/**
 * Immutable pair of two values, read through the fields _1 and _2.
 */
public class Tuple2<A, B>
{
	public final A _1;
	public final B _2;

	/**
	 * Either value may be null. There is no equals or hashCode, so pairs compare by identity.
	 */
	public Tuple2(A _1, B _2)
	{
		this._1 = _1;
		this._2 = _2;
	}
}
