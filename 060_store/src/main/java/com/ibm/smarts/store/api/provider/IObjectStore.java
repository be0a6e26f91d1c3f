package com.ibm.smarts.store.api.provider;

import com.ibm.smarts.store.api.query.StoreStatus;

/**
 * Interface for storage of objects of type T. 
 *
 * Implementations are not required to be thread-safe.
 * 
 *
 * @param <T> The object type.
 */
public interface IObjectStore<T> {

	/**
	 * Returns the object with the given ID.
	 * 
	 * @param id The object ID.
	 * @return The object or null if not found.
	 */
	public T get(String id);
	
	/**
	 * Stores/overwrites an object with the given ID.
	 * 
	 * @param id The object ID.
	 * @param obj The object to store.
	 * @return The status.
	 */
	public StoreStatus store(String id, T obj);
	
	/**
	 * Deletes the object with the given ID.
	 * 
	 * @param id The object ID.
	 * @return The status.
	 */
	public StoreStatus delete(String id);

	
}
