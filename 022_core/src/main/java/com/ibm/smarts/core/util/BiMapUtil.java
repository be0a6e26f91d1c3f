/*
 * Stores string pairs in one HashMap, so a forward lookup is a hash lookup while inverse() scans
 * every entry.
 */
package com.ibm.smarts.core.util;

import java.util.HashMap;
import java.util.Map;

public class BiMapUtil
{
	private final HashMap<String, String> biMap = new HashMap<>();

	public void put(String key, String value)
	{
		biMap.put(key, value);
	}
	
	public String get(String key)
	{
		return biMap.get(key);
	}

	/**
	 * Returns the first key found with an equal value, in HashMap iteration order, so duplicate
	 * values give no fixed answer; returns null when nothing matches.
	 */
	public String inverse(String value)
	{
		for (Map.Entry<String, String> e : biMap.entrySet())
			if (value.equals(e.getValue()))
				return e.getKey();
		return null;
	}
}
