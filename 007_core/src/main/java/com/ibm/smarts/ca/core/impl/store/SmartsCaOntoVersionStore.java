package com.ibm.smarts.ca.core.impl.store;

import com.ibm.smarts.ca.core.impl.search.CaSearchClient;
import com.ibm.smarts.schema.OntoVersion;
import com.ibm.smarts.store.api.config.StoreConfig;
import com.ibm.smarts.store.api.provider.IOntoVersionStore;
import com.ibm.smarts.store.api.query.IRecord;
import com.ibm.smarts.store.api.query.StoreStatus;

import java.util.Arrays;

/**
 * Onto version store that stores single records and does not support deletes, other than from an
 * index that does not exist.
 */
public class SmartsCaOntoVersionStore extends SmartsCaStoreBase<OntoVersion> implements IOntoVersionStore {

	public static final String ONTO_VERSION_INDEX_NAME = "smarts_onto_version";
	private static final String ONTO_VERSION_SCHEMA_RESOURCE_NAME = "ontoVersion.json";
	
	public SmartsCaOntoVersionStore(StoreConfig storeConfig, CaSearchClient client) {
		super(storeConfig, client, ONTO_VERSION_INDEX_NAME, OntoVersion.class);
	}	
	
	@Override
	protected String schemaResourceName() {
		return ONTO_VERSION_SCHEMA_RESOURCE_NAME;
	}

	@Override
	public StoreStatus store(IRecord<OntoVersion> ontoVersion) {
		// Wraps the single record in a list so it goes through the base store's index creation and
		// error handling.
		return super.store(Arrays.asList(ontoVersion));
	}
	
	@Override
	public StoreStatus delete(String id) {
		// An index that does not exist yet holds no version, so there is nothing to delete.
		if (!isExist()) {
			return new StoreStatus();
		}
		throw new UnsupportedOperationException();
	}

}
