/*
 * Adapts a typed store of MRTRecord values to the MRT-store interface. Single-record store,
 * lookup, deletion and the two lambda-based updates are all forwarded to the wrapped store
 * unchanged.
 */
package com.ibm.smarts.store.provider;

import com.ibm.smarts.store.api.ITypedStore;
import com.ibm.smarts.store.api.multirec.MRTRecord;
import com.ibm.smarts.store.api.provider.IMRTStore;
import com.ibm.smarts.store.api.query.IRecord;
import com.ibm.smarts.store.api.query.StoreStatus;

import java.util.function.Function;

/**
 * @see IMRTStore
 */
public class SmartsMRTStore implements IMRTStore{

    private final ITypedStore<MRTRecord> store;

    public SmartsMRTStore(final ITypedStore<MRTRecord> store) {
        this.store = store;
    }

    @Override
    public StoreStatus store(final IRecord<MRTRecord> rec) {
        // Passes false as the second argument, whereas the clue and feature stores pass true.
        return this.store.store(rec, false);
    }

    @Override
    public MRTRecord getById(final String id) {
        return this.store.getById(id);
    }

    @Override
    public StoreStatus deleteById(final String id) {
        return this.store.deleteById(id);
    }

    @Override
    public StoreStatus createOrApply(final String docId, final Function<MRTRecord, MRTRecord> updateLambda) {
        // createOrApply and apply differ only in which method of the wrapped store they call. The
        // lambda is forwarded as given.
        return this.store.createOrApply(docId, updateLambda);
    }

    @Override
    public StoreStatus apply(final String docId, final Function<MRTRecord, MRTRecord> updateLambda) {
        return this.store.apply(docId, updateLambda);
    }
}
