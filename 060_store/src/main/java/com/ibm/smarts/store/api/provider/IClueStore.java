package com.ibm.smarts.store.api.provider;

import com.ibm.smarts.schema.Clue;
import com.ibm.smarts.store.api.query.IRecord;
import com.ibm.smarts.store.api.query.IRecordResult;
import com.ibm.smarts.store.api.query.IStoreQuery;
import com.ibm.smarts.store.api.query.IStoreQueryBuilder;
import com.ibm.smarts.store.api.query.StoreStatus;

import java.util.List;
import java.util.concurrent.CompletableFuture;

/**
 * Interface for storage of clue data.
 *
 *
 */
public interface IClueStore {

	/**
	 * The document field for {@link com.ibm.smarts.schema.Clue#getOntologyID()}
	 */
	public static final String ONTOLOGY_ID_FIELD = "ontologyID"; //$NON-NLS-1$
	/**
	 * The document field for the tenant ID. This is not part of the clue but defines
	 * the tenant under which the clue was stored -- therefore, it can be used to
	 * filter clues for the same tenant.
	 */
	public static final String TENANT_ID_FIELD = "tenantID"; //$NON-NLS-1$
	/**
	 * The document field for the user ID. This is not part of the clue but denotes the
	 * user who has generated the clue.
	 */
	public static final String USER_ID_FIELD = "userID"; //$NON-NLS-1$
	/**
	 * The document field for the concept ID. This is not part of the clue but defines
	 * the concept the clue is about.
	 */
	public static final String CONCEPT_ID_FIELD = "conceptID"; //$NON-NLS-1$
	
	
	/**
	 * Stores a list of clue records in one call and returns the overall status. Each record is
	 * stored with the tenant, user and concept fields above so later queries can filter on them.
	 */
	public StoreStatus store(List<IRecord<Clue>> smartsClues);
	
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
	public List<IRecordResult<Clue>> executeSearch(IStoreQuery query);
	
	
	/**
	 * Asynchronous form of executeSearch; the future completes with the same ordered result list.
	 */
	public CompletableFuture<List<IRecordResult<Clue>>> executeSearchAsync(IStoreQuery query);
	
	/**
	 * Deletes all clues of an ontology across every concept and tenant; the overloads below narrow
	 * the match by concept and then by tenant.
	 */
	public StoreStatus delete(String ontologyId);
	public StoreStatus delete(String conceptId, String ontologyId);
	public StoreStatus delete(String conceptId, String ontologyId, String tenantId);
	
	
	/**
	 * Returns whether the underlying store exists.
	 * 
	 * @return Whether the underlying store exists.
	 */
	public boolean isExist();
	
}
