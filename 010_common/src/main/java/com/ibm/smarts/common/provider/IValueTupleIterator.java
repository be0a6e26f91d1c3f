package com.ibm.smarts.common.provider;

import com.ibm.smarts.model.value.Value;

/**
 * Iterator interface for helping iterate over the sample values by tuples.
 */
public interface IValueTupleIterator
{

	boolean hasNext();

	Value[] next();

	/**
	 * Restarts iteration from the first tuple.
	 */
	void reset();

	void close();

}
