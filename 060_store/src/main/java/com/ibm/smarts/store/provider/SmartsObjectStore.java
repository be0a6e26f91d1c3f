/*
 * Keeps objects of any type in a concurrent map keyed by string. store refuses a key already
 * present, get returns the stored instance, and delete removes it.
 */
package com.ibm.smarts.store.provider;

import com.ibm.smarts.core.exceptions.InternalException;
import com.ibm.smarts.store.api.exceptions.RecordAlreadyExistsException;
import com.ibm.smarts.store.api.provider.IObjectStore;
import com.ibm.smarts.store.api.query.StoreStatus;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SmartsObjectStore<T> implements IObjectStore<T> {

	/** smarts object records */
	private final Map<String, T> objects = new ConcurrentHashMap<>();

	@Override
	public T get(String key) {
		return objects.get(key);
	}

	@Override
	public StoreStatus store(String key, T value) {
		// A duplicate key throws RecordAlreadyExistsException instead of overwriting the value.
		if (objects.containsKey(key)) {
			throw new RecordAlreadyExistsException("key ='" + key + "'");
		}
		objects.put(key, value);
		return new StoreStatus(true, null);
	}

	@Override
	public StoreStatus delete(String key) {
		if (key == null) {
			return new StoreStatus(false, Arrays.asList(new InternalException(new IllegalArgumentException(),
					"Object Key is null")));
		}
		T object = objects.get(key);
		// An absent key still yields a success status.
		if (object != null) {
			synchronized (object) {
				objects.remove(key);
			}
		}
		return new StoreStatus(true, null);
	}
}
