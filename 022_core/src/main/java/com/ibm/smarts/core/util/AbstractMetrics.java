package com.ibm.smarts.core.util;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public abstract class AbstractMetrics<T extends AbstractMetrics<?>> extends Timer
{

	/**
	 * Returns true if any metric in this object has been touched
	 * by a Timer operation.
	 */
	abstract public boolean isTouched();
	
	/**
	 * Must return 0 if no timers touched.
	 */
	abstract public long firstTouchNanos();

	/**
	 * Must return 0 if no timers touched.
	 */
	abstract public long lastTouchNanos();

	/**
	 * The nanosecond timestamps of the first and last touch times.
	 * @return (firstTouch, lastTouch) or (0, 0)
	 */
	public Tuple2<Long, Long> activeSpanNanos()
	{
		long firstTouch = firstTouchNanos();
		long lastTouch = lastTouchNanos();
		Tuple2<Long, Long> ret;
		// A span is reported only when firstTouch is nonzero and lastTouch is not earlier;
		// otherwise it is (0, 0).
		if ( firstTouch == 0 || ((firstTouch != 0) && (lastTouch < firstTouch)) )
		{
			// Nothing touched yet, or the last touch precedes the first one.
			ret = new Tuple2<Long,Long>(0L, 0L);
		}
		else
			ret = new Tuple2<Long,Long>(firstTouch, lastTouch);
		return ret;
	}
	
	public long activeDurationNanos()
	{
		Tuple2<Long, Long> span = activeSpanNanos();
		// Comes to 0 when nothing was touched, since the span is then (0, 0).
		long duration = span._2 - span._1;
		return duration;
	}
	
	@Override
	public String toString()
	{
		return toString(false, 0);
	}
	
	public String toString(boolean multiLine)
	{
		return toString(multiLine, 0);
	}
	
	/**
	 * Creates a String representing this Metrics object.
	 */
	protected abstract String toString(boolean multiLine, int multiLineIndent);
	
	/**
	 * Single-line mode separates entries with a space; multi-line mode starts a new line indented
	 * by two spaces per level, so indent 2 gives "\n    ".
	 */
	protected static String linePrefix(boolean multiLine, int multiLineIndent)
	{
		StringBuilder sb = new StringBuilder();
		if (multiLine)
		{
			sb.append("\n");
			for (int i = 0; i < multiLineIndent; i++)
				sb.append("  ");
		}
		else
			sb.append(" ");
		String ret = sb.toString();
		return ret;
	}

	
	public static <T extends AbstractMetrics<?>> boolean isTouched(Collection<T> c)
	{
		for (AbstractMetrics<?> m : c)
			if (m.isTouched())
				return true;
		return false;
	}
	public static <T extends AbstractMetrics<?>> boolean isTouched(T... arr)
	{
		List<T> c = Arrays.asList(arr);
		return isTouched(c);
	}
	
	
	public static <T extends AbstractMetrics<?>> int countTouched(Collection<T> c)
	{
		int ret = 0;
		for (AbstractMetrics<?> m : c)
			if (m.isTouched())
				ret++;
		return ret;
	}
	public static <T extends AbstractMetrics<?>> int countTouched(T... arr)
	{
		List<T> c = Arrays.asList(arr);
		return countTouched(c);
	}
	
	
	/**
	 * Untouched entries (0) are ignored; the result is 0 if none is touched.
	 */
	public static <T extends AbstractMetrics<?>> long lastTouchNanos(Collection<T> c)
	{
		long max = 0;
		for (AbstractMetrics<?> m : c)
		{
			long lt = m.lastTouchNanos();
			if (lt != 0 && lt > max)
				max = lt;
		}
		return max;
	}
	public static <T extends AbstractMetrics<?>> long lastTouchNanos(T... arr)
	{
		List<T> c = Arrays.asList(arr);
		return lastTouchNanos(c);
	}
	
	
	/**
	 * Untouched entries are skipped, and the Long.MAX_VALUE sentinel is mapped back to 0 to keep
	 * the "0 means untouched" rule.
	 */
	public static <T extends AbstractMetrics<?>> long firstTouchNanos(Collection<T> c)
	{
		long max = Long.MAX_VALUE;
		for (AbstractMetrics<?> m : c)
		{
			long lt = m.firstTouchNanos();
			if (lt != 0 && lt < max)
				max = lt;
		}

		if (max == Long.MAX_VALUE)
			max = 0;
		
		return max;
	}
	public static <T extends AbstractMetrics<?>> long firstTouchNanos(T... arr)
	{
		List<T> c = Arrays.asList(arr);
		return firstTouchNanos(c);
	}
	
	
	/**
	 * With no arguments this returns Long.MIN_VALUE.
	 */
	protected static long max(long... values)
	{
		long ret = Long.MIN_VALUE;
		for (long v : values)
			if (v > ret)
				ret = v;
		return ret;
	}
	
	/**
	 * Picks the smallest number among the ones passed in as argument,
	 * ignoring any numbers that are 0.
	 * If all numbers are 0, returns Long.MAX_VALUE.
	 */
	protected static long minNonZero(long... values)
	{
		long ret = Long.MAX_VALUE;
		for (long v : values)
			if (v != 0 && v < ret)
				ret = v;
		return ret;
	}
	
	/**
	 * Converts Objects to Strings and sorts.
	 */
	protected static <T> String[] sortedStrings(Collection<T> set)
	{
		Object[] oArr = set.toArray();
		return sortedStrings(oArr);
	}
	
	/**
	 * Converts Objects to Strings and sorts.
	 */
	protected static <T> String[] sortedStrings(T[] oArr)
	{
		String[] sArr = new String[oArr.length];
		for (int i = 0; i < oArr.length; i++)
		{
			Object o = oArr[i];
			if (o == null)
				sArr [i] = null;
			else
				sArr[i] = o.toString();
		}
		
		// sort
		Arrays.sort(sArr);
		
		return sArr;
	}
}
