/*
 * Declares a trigger over records of type T under a normalized key. Each apply call takes a record
 * plus a condition and a callback, and both of these receive a List of T.
 */
package com.ibm.smarts.store.api;

import com.ibm.smarts.store.api.query.StoreStatus;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

public interface IMultiRecordTrigger<T> {

	public StoreStatus apply(String normalizedKey, T record, Function<List<T>, Boolean> condition, Function<List<T>, Void> callback);
	public CompletableFuture<StoreStatus> applyAsync(String normalizedKey, T record, Function<List<T>, Boolean> predicate, Function<List<T>, Void> callback);
	
	public Class<T> getRecordClass();

	public String getType();
}
