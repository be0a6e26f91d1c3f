package com.ibm.smarts.common.provider;

import com.ibm.smarts.model.value.Value;

/**
* Provides the statistics surrounding a given query item
*/
public interface IQueryItemStats {

	/**
	 * The number of valid values in the column.
	 */
	long count();


	/**
	 * The number of distinct values in the column
	 */
	long distinctCount();


	/**
	 * The number of null values in the column.
	 */
	long nullCount();

	/**
	 * The total # of values in the sample, e.g. count() + nullCount().
	 */
	long totalCount();


	/**
	 * Fraction of the values that are not null.
	 */
	float density();

	/**
	 * Minimum value found.
	 */
	Value minValue();


	/**
	 * Maximum value found.
	 */
	Value maxValue();

}
