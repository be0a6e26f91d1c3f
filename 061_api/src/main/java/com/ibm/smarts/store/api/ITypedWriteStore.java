/*
 * Declares typed writes of IRecord of T, singly or as a list, and deletion by id or by query. Each
 * is offered as a blocking call returning StoreStatus and as an async twin.
 */
package com.ibm.smarts.store.api;

import com.ibm.smarts.store.api.query.IRecord;
import com.ibm.smarts.store.api.query.IStoreQuery;
import com.ibm.smarts.store.api.query.StoreStatus;

import java.util.List;
import java.util.concurrent.CompletableFuture;

public interface ITypedWriteStore<T> {
	public StoreStatus store(IRecord<T> item, boolean refresh);
	public StoreStatus store(List<IRecord<T>> items, boolean refresh);

	public CompletableFuture<StoreStatus> storeAsync(IRecord<T> item, boolean refresh);
	public CompletableFuture<StoreStatus> storeAsync(List<IRecord<T>> items, boolean refresh);

	public StoreStatus deleteById(String id);
	public CompletableFuture<StoreStatus> deleteByIdAsync(String id);

	/**
	 * Takes the same IStoreQuery type that the query side executes.
	 */
	public StoreStatus deleteByQuery(IStoreQuery query);
	public CompletableFuture<StoreStatus> deleteByQueryAsync(IStoreQuery query);
	
	
}
