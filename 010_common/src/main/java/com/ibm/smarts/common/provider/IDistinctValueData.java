package com.ibm.smarts.common.provider;

/**
 * Provider for distinct values for a given column.
 */
public interface IDistinctValueData
{
	/**
	 * Retrieves the number of distinct values in a given column.
	 */
	long numDistintValues();


	/**
	 * Good for iterating through the distinct values.
	 */
	public IValueIterator valueIterator();

}
