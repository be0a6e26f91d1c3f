package com.ibm.smarts.store.api.provider;

import com.ibm.smarts.schema.Feature;
import com.ibm.smarts.store.api.query.IRecord;
import com.ibm.smarts.store.api.query.IRecordResult;
import com.ibm.smarts.store.api.query.IStoreQuery;
import com.ibm.smarts.store.api.query.IStoreQueryBuilder;
import com.ibm.smarts.store.api.query.StoreStatus;

import java.util.List;

/**
 * Interface for storage of feature data.
 *
 *
 */
public interface IFeatureStore {

	/**
	 * Creates a query builder instance.
	 * 
	 * @return The query builder.
	 */
	public IStoreQueryBuilder getQueryBuilder();
	
	/**
	 * Executes a search using the given query.
	 * 
	 * @param query The query.
	 * @return A list with the search results (in the order as they are enumerated
	 * by the backing store online system; that is, as defined by the given query ordering and/or 
	 * the backing store default record ordering).
	 */
	public List<IRecordResult<Feature>> executeSearch(IStoreQuery query);
	
	/**
	 * Stores one or many feature records.
	 *  
	 * @param features The list of feature records.
	 * @return The store status.
	 */
	public StoreStatus store(List<IRecord<Feature>> features);
	
	/**
	 * Returns whether the underlying store exists.
	 * 
	 * @return Whether the underlying store exists.
	 */
	public boolean isExist();
	
}
