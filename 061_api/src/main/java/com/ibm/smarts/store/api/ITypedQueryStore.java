/*
 * Declares typed reads. Queries from getQueryBuilder run through executeSearch and yield
 * IRecordResult of T, and getById returns a T, optionally restricted to the listed fields.
 */
package com.ibm.smarts.store.api;

import com.ibm.smarts.store.api.query.IQueryResultCallback;
import com.ibm.smarts.store.api.query.IRecordResult;
import com.ibm.smarts.store.api.query.IStoreQuery;
import com.ibm.smarts.store.api.query.IStoreQueryBuilder;

import java.util.List;
import java.util.concurrent.CompletableFuture;

public interface ITypedQueryStore<T> {
	public IStoreQueryBuilder getQueryBuilder();

	public List<IRecordResult<T>> executeSearch(IStoreQuery query);
	public CompletableFuture<List<IRecordResult<T>>> executeSearchAsync(IStoreQuery query);
	/**
	 * Reports results to a typed callback rather than returning a future.
	 */
	public void executeSearchAsync(IStoreQuery query, IQueryResultCallback<T> callback);
	
	public T getById(String id);
	public CompletableFuture<T> getByIdAsync(String id);
	
	public T getById(String id, List<String> fields);
	public CompletableFuture<T> getByIdAsync(String id, List<String> fields);
	
	public boolean isExists();
}
