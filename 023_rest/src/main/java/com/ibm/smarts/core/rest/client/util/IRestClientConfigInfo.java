/*
 * Fluent header configuration, where each call returns a T for chaining. copy builds a new map
 * with new value lists, so editing the copy leaves the source map untouched, though the strings
 * themselves are shared.
 */
package com.ibm.smarts.core.rest.client.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public interface IRestClientConfigInfo<T> {
	T withHeaders(Map<String,List<String>> headers);

	T withAddedHeader(String key, String value);

	@SuppressWarnings("unused")
	default Map<String, List<String>> copy(Map<String,List<String>> map){
		Map<String, List<String>> ret = new HashMap<>();
		for (String name : map.keySet()) {
			List<String> values = map.get(name);
			List<String> newValues = new ArrayList<String>();
			newValues.addAll(values);
			ret.put(name, newValues);
		}
		return ret;
	}
}
