package com.ibm.smarts.common.provider;

import com.ibm.smarts.core.util.ToString;
import com.ibm.smarts.model.value.Value;

/**
 * Simple implementation of a Query Item statistics bag.
 */
public class QueryItemStats implements IQueryItemStats
{

	/**
	 * Values are set by the caller and not checked for consistency with each other.
	 */
	private long count; // The number of entries with non-null values for a given column.
	private long nullCount; // The number of entries that only have a null value for a given column.
	private long distinctCount; // The number of distinct value for the column.
	private Value minValue; // The min value
	private Value maxValue; // The max value.

	/**
	 * Constructor for QueryItemStats
	 */
	public QueryItemStats()
	{
	}

	@Override
	public long count()
	{
		return count;
	}

	@Override
	public float density()
	{
		// Example: count 6, nullCount 2 gives 1 - 2/8 = 0.75. With both counts 0 the division is
		// 0/0, giving NaN.
		return 1f - ((( float ) nullCount()) / totalCount());
	}

	@Override
	public long distinctCount()
	{
		return distinctCount;
	}

	public void setDistinctCount(long distinctCount)
	{
		this.distinctCount = distinctCount;
	}

	@Override
	public Value maxValue()
	{
		return maxValue;
	}

	public void setMaxValue(Value maxValue)
	{
		this.maxValue = maxValue;
	}

	@Override
	public Value minValue()
	{
		return minValue;
	}

	public void setMinValue(Value minValue)
	{
		this.minValue = minValue;
	}

	@Override
	public long nullCount()
	{
		return nullCount;
	}

	public void setNullCount(long nullCount)
	{
		this.nullCount = nullCount;
	}

	@Override
	public long totalCount()
	{
		// Derived rather than stored, so it always equals count plus nullCount.
		return count + nullCount;
	}

	public void setCount(long count)
	{
		this.count = count;
	}

	@Override
	public String toString()
	{
		return ToString.with(this)
				.field("count", count())
				.field("distinctCount", distinctCount())
				.field("nullCount", nullCount())
				.field("totalCount", totalCount())
				.field("density", density())
				.field("minValue", minValue())
				.field("maxValue", maxValue())
				.get();
	}

}
