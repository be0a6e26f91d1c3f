/*
 * Declares read access to untyped documents. Queries come from the builder returned by
 * getQueryBuilder and run through executeSearch, while getById fetches one document as a String,
 * optionally limited to a list of fields.
 */
package com.ibm.smarts.store.api;

import com.ibm.smarts.store.api.query.IDocResult;
import com.ibm.smarts.store.api.query.ISearchResultCallback;
import com.ibm.smarts.store.api.query.IStoreQuery;
import com.ibm.smarts.store.api.query.IStoreQueryBuilder;

import java.util.List;
import java.util.concurrent.CompletableFuture;

public interface IQueryStore {
	public IStoreQueryBuilder getQueryBuilder();

	public List<IDocResult> executeSearch(IStoreQuery query);
	public CompletableFuture<List<IDocResult>> executeSearchAsync(IStoreQuery query);
	/**
	 * Delivers results to the callback and returns nothing, instead of returning a future.
	 */
	public void executeSearchAsync(IStoreQuery query, ISearchResultCallback callback);
	
	public String getById(String id);
	public CompletableFuture<String> getByIdAsync(String id);
	
	public String getById(String id, List<String> fields);
	public CompletableFuture<String> getByIdAsync(String id, List<String> fields);
}
