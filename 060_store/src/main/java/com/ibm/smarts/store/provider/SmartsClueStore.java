/*
 * Adapts a typed store of Clue records to the clue-store interface. Storing, query building,
 * searching and the existence check go straight to the wrapped store. Each delete overload instead
 * builds a query with the wrapped store's own builder, adding one single-value filter per given
 * id, and removes whatever that query matches.
 */
package com.ibm.smarts.store.provider;

import com.ibm.smarts.schema.Clue;
import com.ibm.smarts.store.api.ITypedStore;
import com.ibm.smarts.store.api.provider.IClueStore;
import com.ibm.smarts.store.api.query.IRecord;
import com.ibm.smarts.store.api.query.IRecordResult;
import com.ibm.smarts.store.api.query.IStoreQuery;
import com.ibm.smarts.store.api.query.IStoreQueryBuilder;
import com.ibm.smarts.store.api.query.StoreStatus;

import java.util.List;
import java.util.concurrent.CompletableFuture;

public class SmartsClueStore implements IClueStore {

    /**
     * This is the only state. Every method reads it, and the class adds no caching or locking of
     * its own.
     */
    private final ITypedStore<Clue> store;

    public SmartsClueStore(final ITypedStore<Clue> store) {
        this.store = store;
    }

    @Override
    public StoreStatus store(final List<IRecord<Clue>> clues) {
        // Passes the whole list in one call with the flag set to true.
        return store.store(clues, true);
    }

    @Override
    public IStoreQueryBuilder getQueryBuilder() {
        return store.getQueryBuilder();
    }

    @Override
    public List<IRecordResult<Clue>> executeSearch(final IStoreQuery sq) {
        return store.executeSearch(sq);
    }

    @Override
    public CompletableFuture<List<IRecordResult<Clue>>> executeSearchAsync(final IStoreQuery sq) {
        return store.executeSearchAsync(sq);
    }

    @Override
    public StoreStatus delete(final String ontoId) {
        // Each id is wrapped in a one-element array, so the filter is given exactly one value.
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
    public StoreStatus delete(final String ontoId, final String tenantId, final String userId) {
        // Same pattern as the narrower overloads, with userID added as a third filter after
        // ontologyID and tenantID.
        IStoreQuery sq = store.getQueryBuilder()
                .addFilter("ontologyID", new String[] { ontoId })
                .addFilter("tenantID", new String[] { tenantId })
                .addFilter("userID", new String[] { userId })
                .build();
        return store.deleteByQuery(sq);
    }

    @Override
    public boolean isExist() {
        // The interface's isExist maps onto the wrapped store's isExists.
        return store.isExists();
    }

}
