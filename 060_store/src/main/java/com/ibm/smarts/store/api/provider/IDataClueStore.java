package com.ibm.smarts.store.api.provider;

import com.ibm.smarts.schema.DataClue;
import com.ibm.smarts.store.api.query.IRecord;
import com.ibm.smarts.store.api.query.IRecordResult;
import com.ibm.smarts.store.api.query.IStoreQuery;
import com.ibm.smarts.store.api.query.IStoreQueryBuilder;
import com.ibm.smarts.store.api.query.StoreStatus;

import java.util.List;

/**
 * Interface for storage of data clue data.
 *
 *
 */
public interface IDataClueStore {

	/**
	 * The document field for {@link com.ibm.smarts.schema.DataClue#getOntologyID()}
	 */
	public static final String ONTOLOGY_ID_FIELD = "ontologyID"; //$NON-NLS-1$
	/**
	 * The document field for the tenant ID. This is not part of the data clue but defines
	 * the tenant under which the data clue was stored -- therefore, it can be used to
	 * filter clues for the same tenant.
	 */
	public static final String TENANT_ID_FIELD = "tenantID"; //$NON-NLS-1$
	/**
	 * The document field for the concept ID. This is not part of the data clue but defines
	 * the concept the data clue is about.
	 */
	public static final String CONCEPT_ID_FIELD = "conceptID"; //$NON-NLS-1$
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
	public List<IRecordResult<DataClue>> executeSearch(IStoreQuery query);
	
	/**
	 * Stores a list of data clues.
	 *  
	 * @param dataClues The list of data clues.
	 * @return The store status.
	 */
	public StoreStatus store(List<IRecord<DataClue>> dataClues);
	
	/**
	 * Deletes the data clues for an ontology.
	 * 
	 * @param ontologyId The ontology ID.
	 * @return The store status.
	 */
	public StoreStatus delete(String ontologyId);
	
	/**
	 * Deletes the data clues for an ontology that belong to a tenant.
	 * 
	 * @param ontologyId The ontology ID.
	 * @param tenantId The tenant ID.
	 * @return The store status.
	 */
	public StoreStatus delete(String ontologyId, String tenantId);
	
	/**
	 * Returns whether the underlying store exists.
	 * 
	 * @return Whether the underlying store exists.
	 */
	public boolean isExist();
	
}
