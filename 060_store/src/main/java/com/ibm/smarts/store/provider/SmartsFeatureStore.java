/*
 * Adapts a typed store of Feature records to the feature-store interface by forwarding query
 * building, search, bulk store and the existence check to the wrapped store. Unlike the clue
 * stores, it offers no delete.
 */
package com.ibm.smarts.store.provider;

import com.ibm.smarts.schema.Feature;
import com.ibm.smarts.store.api.ITypedStore;
import com.ibm.smarts.store.api.provider.IFeatureStore;
import com.ibm.smarts.store.api.query.IRecord;
import com.ibm.smarts.store.api.query.IRecordResult;
import com.ibm.smarts.store.api.query.IStoreQuery;
import com.ibm.smarts.store.api.query.IStoreQueryBuilder;
import com.ibm.smarts.store.api.query.StoreStatus;

import java.util.List;

public class SmartsFeatureStore implements IFeatureStore {

    private final ITypedStore<Feature> store;

    public SmartsFeatureStore(final ITypedStore<Feature> store) {
        this.store = store;
    }

    @Override
    public IStoreQueryBuilder getQueryBuilder() {
        return store.getQueryBuilder();
    }

    @Override
    public List<IRecordResult<Feature>> executeSearch(final IStoreQuery sq) {
        return store.executeSearch(sq);
    }

    @Override
    public StoreStatus store(final List<IRecord<Feature>> recs) {
        // Stores the whole list in one call with the flag true, as the clue stores do.
        return store.store(recs, true);
    }

    @Override
    public boolean isExist() {
        return store.isExists();
    }

}
