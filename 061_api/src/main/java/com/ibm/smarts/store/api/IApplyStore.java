/*
 * Declares id-keyed update operations that each take a String-to-String updater function. The
 * blocking calls return a StoreStatus, and the async twins return it in a CompletableFuture.
 */
package com.ibm.smarts.store.api;

import com.ibm.smarts.store.api.query.StoreStatus;

import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

public interface IApplyStore {

	public StoreStatus createOrApply(String id, Function<String, String> updater);
	public StoreStatus apply(String id, Function<String, String> updater);

	public CompletableFuture<StoreStatus> createOrApplyAsync(String id, Function<String, String> updater);
	public CompletableFuture<StoreStatus> applyAsync(String id, Function<String, String> updater);
}
