package com.ibm.smarts.common.provider;

import com.ibm.smarts.model.value.Value;

/**
 * Simple interface for iteration over the values of a given query item.
 */
public interface IValueIterator
{
	boolean hasNext();

	Value next();

	/**
	 * Restarts iteration from the first value.
	 */
	void reset();

	void close();

}
