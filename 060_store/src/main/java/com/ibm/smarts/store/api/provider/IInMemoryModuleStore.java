package com.ibm.smarts.store.api.provider;

import com.ibm.smarts.schema.DatasetInfo;
import com.ibm.smarts.schema.SmartsModule;
import com.ibm.smarts.store.api.query.StoreStatus;

import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

/**
 * A module store that also supports in-place updates through updater functions.
 */
public interface IInMemoryModuleStore extends IModuleStore {

	/**
	 * Creates or applies an update to SmartsModule. 
	 * @param smId
	 * @param updator
	 * @return StoreStatus return status.
	 */
	public StoreStatus apply(String smId, Function<SmartsModule, SmartsModule> updator);

	/**
	 * Asynchronous form of apply; the future completes with the store status.
	 */
	public CompletableFuture<StoreStatus> applyAsync(String smId, Function<SmartsModule, SmartsModule> updator);

	/**
	 * Returns a module holding only the part addressed by partPath.
	 */
	public SmartsModule getSmartsModulePart(String smId, String partPath);
	
	/**
	 * It is to load DatasetInfo update it. If the DatasetInfo is not existing create new one.
	 * @param smId
	 * @param datasetId
	 * @param updator
	 * @return The store status.
	 */
	public StoreStatus apply(String smId, String datasetId, Function<DatasetInfo, DatasetInfo> updator);

	/**
	 * Asynchronous form of the dataset apply.
	 */
	public CompletableFuture<StoreStatus> applyAsync(String smId, String datasetId, Function<DatasetInfo, DatasetInfo> updator); 
	
	/**
	 * Joins the ids with a hyphen, e.g. "m1" and "d7" give "m1-d7". Ids that already contain
	 * hyphens can produce the same composite id.
	 */
	public static String buildDatasetCompositeId(String moduleId, String datasetId) {
		return moduleId + "-" + datasetId;
	}

}
