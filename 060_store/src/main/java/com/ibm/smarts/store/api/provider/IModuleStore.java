package com.ibm.smarts.store.api.provider;

import com.ibm.smarts.schema.SmartsModule;
import com.ibm.smarts.store.api.query.IRecord;
import com.ibm.smarts.store.api.query.StoreStatus;

import java.util.concurrent.CompletableFuture;

/**
 * Interface for storage of SmartsModule content. 
 *
 */
public interface IModuleStore {

	/**
	 * Stores one model.
	 * 
	 * @param model The document object.
	 * @param version The version of the model.
	 * @return The store status.
	 */
	public StoreStatus store(IRecord<SmartsModule> model, String version);
	
	/**
	 * Returns the document with the given id.
	 * 
	 * @param id The document id.
	 * @return The document object if found, otherwise null is returned.
	 */
	public SmartsModule getById(String id);
	
	/**
	 * Returns the document with the given id asynchronously. 
	 * 
	 * @param id The document id.
	 * @return A promise that is resolved with the document object if found, otherwise 
	 * the promise is resolved with null. 
	 */
	public CompletableFuture<SmartsModule> getByIdAsync(String id);
	
	/**
	 * Deletes the document with the given id.
	 * 
	 * @param id The document id.
	 * @return The status of the store operation.
	 */
	public StoreStatus deleteById(String id);


}
