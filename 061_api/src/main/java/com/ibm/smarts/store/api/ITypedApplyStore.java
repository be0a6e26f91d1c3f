/*
 * Typed counterpart of the apply operations, where each updater maps a T to a T. The blocking
 * calls return a StoreStatus, and the async ones wrap it in a CompletableFuture.
 */
package com.ibm.smarts.store.api;

import com.ibm.smarts.store.api.query.StoreStatus;

import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

public interface ITypedApplyStore<T> {

	public StoreStatus createOrApply(String id, Function<T, T> updater);
	public StoreStatus apply(String id, Function<T, T> updater);

	public CompletableFuture<StoreStatus> createOrApplyAsync(String id, Function<T, T> updater);
	public CompletableFuture<StoreStatus> applyAsync(String id, Function<T, T> updater);
}
