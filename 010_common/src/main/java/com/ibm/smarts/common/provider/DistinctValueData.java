/*
 * Collects values from a DatasetDataResult into an in-memory list and hands them out through a
 * resettable iterator. from builds the list by taking the first tabular cell of each item.
 * numDistintValues is simply the list size, and every iterator reads the same list.
 */
package com.ibm.smarts.common.provider;

import com.ibm.smarts.model.dataset.DatasetDataItem;
import com.ibm.smarts.model.dataset.DatasetDataResult;
import com.ibm.smarts.model.dataset.DatasetItem;
import com.ibm.smarts.model.dataset.DatasetObject;
import com.ibm.smarts.model.value.Value;
import com.ibm.smarts.model.value.ValueFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DistinctValueData implements IDistinctValueData
{
	/**
	 * Filled only by from, in the order the items appear in the result.
	 */
	private List<Value> dataValues = new ArrayList<>();

	@Override
	public long numDistintValues()
	{
		return dataValues.size();
	}

	@Override
	public IValueIterator valueIterator()
	{
		return new ValueIterator(dataValues);
	}

	/**
	 * Walks the shared list; reset starts a fresh iterator from the first value, and close has no
	 * resource to release.
	 */
	private class ValueIterator implements IValueIterator
	{

		private Iterator<Value> itr;
		private final List<Value> values;

		private ValueIterator(List<Value> values)
		{
			this.itr = values.iterator();
			this.values = values;
		}

		@Override
		public boolean hasNext()
		{
			return itr.hasNext();
		}

		@Override
		public Value next()
		{
			return itr.next();
		}

		@Override
		public void reset()
		{
			this.itr = values.iterator();

		}

		@Override
		public void close()
		{
			// Nothing to do
		}
	}

	/**
	 * dataResults.dataItems is iterated without a null check, so it must be non-null. Null items
	 * and items whose tabular list is null or empty are skipped.
	 */
	public static IDistinctValueData from(DatasetDataResult dataResults)
	{
		DistinctValueData ret = new DistinctValueData();
		for (DatasetDataItem data : dataResults.dataItems)
		{
			if (data.items != null)
			{
				for (DatasetItem item : data.items)
				{
					// Note : Assume the first tabular value will be the desired
					// reference column.
					if (item != null && item.tabular != null && item.tabular.size() > 0)
					{
						Object element = item.tabular.get(0).display;
						if (element != null)
						{
							Value value = ValueFactory.create(element);
							ret.dataValues.add(value);
						}
						else
						{
							// Without a display value, fall back to an integer use value.
							Object useElem = item.tabular.get(0).use;
							// Any use value that is not an Integer is dropped. Example: display
							// null with use 5 adds a value, but use "5" adds nothing.
							if (useElem instanceof Integer)
							{
								Value value = ValueFactory.create(useElem);
								ret.dataValues.add(value);
							}
						}
					}
				}
			}
		}
		return ret;
	}
}
