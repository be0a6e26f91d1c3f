package com.ibm.smarts.common.provider;

import com.ibm.smarts.model.value.Value;
import com.ibm.smarts.model.value.decor.ValueDecoration;

import java.util.List;
import java.util.Set;

/**
 * Interface for the sampled data.
 */
public interface ISampleData
{
	/**
	 * Retrieves the number of query items (data columns)
	 */
	int numQueryItems();

	/**
	 * The string used to identify a given column.
	 *
	 * @param colIndex identifies the column by its int index in the result set.
	 */
	String getQueryItemIdentifier(int colIndex);

	/**
	 * retrieves the index of the query item.
	 *
	 * @return the index of the query item.
	 */
	int indexOfQueryItem(String queryItemIdentifier);

	/**
	 * Retrieves the number of samples contained in this collection.
	 */
	long numSamples();

	/**
	 * Retrieves the statistics associated with the column.
	 */
	IQueryItemStats getSampleStats(int colIndex);

	/**
	 * Retrieves an iterator over the sample set.
	 */
	IValueTupleIterator tupleIterator();

	/**
	 * Iterator that allows access to the values.
	 */
	IValueIterator valueIterator(int queryItemIndex);

	/**
	 * Retrieves the distinct values associated with the sample
	 */
	Set<Value> distinctValues(int colIndex);

	/**
	 * The value decorations associated with the sample.
	 */
	List<ValueDecoration> valueDecorations(int colIndex);

}
