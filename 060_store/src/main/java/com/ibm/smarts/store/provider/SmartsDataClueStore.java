/*
 * Adapts a typed store of DataClue records to the data-clue interface, forwarding query building,
 * search, bulk store and the existence check to the wrapped store. Deletion works only by query:
 * the builder from the wrapped store gets an ontologyID filter, plus a tenantID filter in the
 * two-argument overload, and the built query goes to deleteByQuery.
 */
package com.ibm.smarts.store.provider;

import com.ibm.smarts.schema.DataClue;
import com.ibm.smarts.store.api.ITypedStore;
import com.ibm.smarts.store.api.provider.IDataClueStore;
import com.ibm.smarts.store.api.query.IRecord;
import com.ibm.smarts.store.api.query.IRecordResult;
import com.ibm.smarts.store.api.query.IStoreQuery;
import com.ibm.smarts.store.api.query.IStoreQueryBuilder;
import com.ibm.smarts.store.api.query.StoreStatus;

import java.util.List;

public class SmartsDataClueStore implements IDataClueStore {

    private final ITypedStore<DataClue> store;

    public SmartsDataClueStore(final ITypedStore<DataClue> store) {
        this.store = store;
    }

    @Override
    public IStoreQueryBuilder getQueryBuilder() {
        return store.getQueryBuilder();
    }

    @Override
    public List<IRecordResult<DataClue>> executeSearch(final IStoreQuery sq) {
        return store.executeSearch(sq);
    }

    @Override
    public StoreStatus store(final List<IRecord<DataClue>> clues) {
        // The flag true is passed for the whole list, matching the clue and feature stores.
        return store.store(clues, true);
    }

    @Override
    public StoreStatus delete(final String ontoId) {
        IStoreQuery sq = store.getQueryBuilder()
                .addFilter("ontologyID", new String[] { ontoId })
                .build();
        return store.deleteByQuery(sq);
    }

    @Override
    public StoreStatus delete(final String ontoId, final String tenantId) {
        IStoreQuery sq = store.getQueryBuilder()
                .addFilter("ontologyID", new String[] { ontoId })
                .addFilter("tenantID", new String[] { tenantId })
                .build();
        return store.deleteByQuery(sq);
    }

    @Override
    public boolean isExist() {
        // The interface's isExist maps onto the wrapped store's isExists.
        return store.isExists();
    }

}
