package com.ibm.smarts.store.api.provider;

import com.ibm.smarts.pipeline.apis.FlowExecutor;
import com.ibm.smarts.pipeline.apis.IContext;
import com.ibm.smarts.store.api.query.IRecord;
import com.ibm.smarts.store.api.query.StoreStatus;

/**
 * Interface for storage of flow executor data.
 *
 */
public interface IFlowExecutorStore {

	/**
	 * Stores one flow executor.
	 * 
	 * @param record The flow executor record.
	 * @return The store status.
	 */
	public StoreStatus store(IRecord<FlowExecutor> record);
	
	/**
	 * Returns the flow executor with the given id.
	 * 
	 * @param id The document id of the flow executor.
	 * @return The flow executor object if found, otherwise null is returned.
	 */
	public FlowExecutor<IContext> getById(String id);

	
	/**
	 * Deletes the flow executor with the given id.
	 * 
	 * @param id The document id of the flow executor.
	 * @return return the status, store status is completed.
	 */
	public StoreStatus deleteById(String id);
	
}
