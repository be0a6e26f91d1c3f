/*
 * Declares untyped writes of IDoc items, singly or as a list, and deletion by id or by query. Each
 * is offered blocking with a StoreStatus result and asynchronously through a CompletableFuture.
 */
package com.ibm.smarts.store.api;

import com.ibm.smarts.store.api.query.IDoc;
import com.ibm.smarts.store.api.query.IStoreQuery;
import com.ibm.smarts.store.api.query.StoreStatus;

import java.util.List;
import java.util.concurrent.CompletableFuture;

public interface IWriteStore {
	public StoreStatus store(IDoc item, boolean refresh);
	public StoreStatus store(List<IDoc> items, boolean refresh);

	public CompletableFuture<StoreStatus> storeAsync(IDoc item, boolean refresh);
	public CompletableFuture<StoreStatus> storeAsync(List<IDoc> items, boolean refresh);

	public StoreStatus deleteById(String id);
	public CompletableFuture<StoreStatus> deleteByIdAsync(String id);

	/**
	 * Accepts an IStoreQuery, the same type that executeSearch runs.
	 */
	public StoreStatus deleteByQuery(IStoreQuery query);
	public CompletableFuture<StoreStatus> deleteByQueryAsync(IStoreQuery query);
	
	
}
