package com.ibm.smarts.store.api.provider;

import com.ibm.smarts.schema.OntoVersion;
import com.ibm.smarts.store.api.query.IRecord;
import com.ibm.smarts.store.api.query.IRecordResult;
import com.ibm.smarts.store.api.query.IStoreQuery;
import com.ibm.smarts.store.api.query.IStoreQueryBuilder;
import com.ibm.smarts.store.api.query.StoreStatus;

import java.util.List;

/**
 * Interface for storage of ontology version data.
 *
 *
 */
public interface IOntoVersionStore {

	/**
	 * The document field for {@link com.ibm.smarts.schema.OntoVersion#getOntologyID()}
	 */
	public static final String ONTOLOGY_ID_FIELD = "ontologyID"; //$NON-NLS-1$
	/**
	 * The document field for {@link com.ibm.smarts.schema.OntoVersion#getVersion()}
	 */
	public static final String ONTO_VERSION_FIELD = "version"; //$NON-NLS-1$
	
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
	public List<IRecordResult<OntoVersion>> executeSearch(IStoreQuery query);

	/**
	 * Stores one ontology version.
	 * 
	 * @return The store status.
	 */
	public StoreStatus store(IRecord<OntoVersion> record);
	
	/**
	 * Deletes the version for an ontology.
	 * 
	 * @param ontologyId The ontology ID.
	 * @return The status of the store operation.
	 */
	public StoreStatus delete(String ontologyId);

	/**
	 * Returns whether the underlying store exists.
	 * 
	 * @return Whether the underlying store exists.
	 */
	public boolean isExist();
	
}
