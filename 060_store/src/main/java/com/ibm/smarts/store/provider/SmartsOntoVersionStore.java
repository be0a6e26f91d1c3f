/*
 * Adapts an ITypedStore of OntoVersion records to the onto-version store interface, passing query
 * building, searches, stores and the existence check straight through.
 */
package com.ibm.smarts.store.provider;

import com.ibm.smarts.schema.OntoVersion;
import com.ibm.smarts.store.api.ITypedStore;
import com.ibm.smarts.store.api.provider.IOntoVersionStore;
import com.ibm.smarts.store.api.query.IRecord;
import com.ibm.smarts.store.api.query.IRecordResult;
import com.ibm.smarts.store.api.query.IStoreQuery;
import com.ibm.smarts.store.api.query.IStoreQueryBuilder;
import com.ibm.smarts.store.api.query.StoreStatus;

import java.util.List;

public class SmartsOntoVersionStore implements IOntoVersionStore {

	private final ITypedStore<OntoVersion> store;

	public SmartsOntoVersionStore(ITypedStore<OntoVersion> store) {
		this.store = store;
	}

	@Override
	public IStoreQueryBuilder getQueryBuilder() {
		return store.getQueryBuilder();
	}

	@Override
	public List<IRecordResult<OntoVersion>> executeSearch(IStoreQuery sq) {
		return store.executeSearch(sq);
	}

	@Override
	public StoreStatus store(IRecord<OntoVersion> version) {
		return store.store(version, false);
	}

	@Override
	public StoreStatus delete(String ontoId) {
		// Deletes every record whose ontologyID field matches ontoId by building a single-value
		// filter query and handing it to deleteByQuery, so one call can remove several versions.
		IStoreQuery sq = store.getQueryBuilder()
				.addFilter("ontologyID", new String[] { ontoId }).build();
		return store.deleteByQuery(sq);
	}

	@Override
	public boolean isExist() {
		return store.isExists();
	}

}
