package com.ibm.smarts.store.api.provider;

import com.ibm.smarts.store.api.multirec.MRTRecord;
import com.ibm.smarts.store.api.query.IRecord;
import com.ibm.smarts.store.api.query.StoreStatus;

import java.util.function.Function;

/**
 * Interface for multi-record capable storage. 
 *
 */
public interface IMRTStore {

	/**
	 * Stores an MRT record.
	 *  
	 * @param record The MRT record.
	 * @return The store status.
	 */
	public StoreStatus store(IRecord<MRTRecord> record);
	
	/**
	 * Returns the MRT record with the given id.
	 * 
	 * @param id The document id of the MRT record.
	 * @return The document object if found, otherwise null is returned.
	 */
	public MRTRecord getById(String id);
	
	/**
	 * Deletes the MRT record with the given id.
	 * 
	 * @param id The document id of the MRT record.
	 * @return The store status.
	 */
	public StoreStatus deleteById(String id);

	
	/**
	 * Creates a record if not exists and/or applies an update to the record atomically in the database system.
	 * 		 
	 * @param id The id of the document to be created and/or updated.
	 * @param updator The function that performs the update on the document read from the database.
	 * 		The passed document will be newly created if the document does not yet exist,
	 * 		otherwise the document will be loaded from the database.
	 * @return The status of the store operation.
	 * */
	public StoreStatus createOrApply(String id, Function<MRTRecord, MRTRecord> updator);

	/**
	 * Updates (only) an existing document. 
	 * If the specified document does not exist, an exception is thrown.
	 * 
	 * @param id The id of the document to be updated.
	 * @param updator The function that performs the update on the document read from the database.
	 * @return The status of the store operation.
	 * */
	public StoreStatus apply(String id, Function<MRTRecord, MRTRecord> updator);

	
}
