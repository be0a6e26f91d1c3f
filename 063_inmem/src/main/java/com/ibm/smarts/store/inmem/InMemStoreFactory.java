/*
 * Hands out in-memory stores and ignores the store config and request context, so every typed
 * getStore call builds a new, empty InMemTypedStore and no two calls share records. A multi-record
 * trigger gets its own fresh in-memory MRTRecord store, and the untyped getStore is refused.
 */
package com.ibm.smarts.store.inmem;

import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.store.api.IMultiRecordTrigger;
import com.ibm.smarts.store.api.IStore;
import com.ibm.smarts.store.api.IStoreFactory;
import com.ibm.smarts.store.api.ITypedStore;
import com.ibm.smarts.store.api.config.StoreConfig;
import com.ibm.smarts.store.api.multirec.MRTRecord;
import com.ibm.smarts.store.api.multirec.MultiRecordTrigger;

public class InMemStoreFactory implements IStoreFactory {

    @Override
    public <T> ITypedStore<T> getStore(StoreConfig config, RequestContext requestContext, Class<T> klass) {
        // The config is never consulted, so no backing resource is opened or checked.
        return new InMemTypedStore<>(klass);
    }

    @Override
    public <T> ITypedStore<T> getStore(StoreConfig config, RequestContext requestContext, 
            Class<T> klass, boolean getOriginalValues) {
        return new InMemTypedStore<>(klass, getOriginalValues);
    }

    @Override
    public <T> IMultiRecordTrigger<T> getMultiRecordTrigger(String type, RequestContext requestContext, Class<T> klass) {
        ITypedStore<MRTRecord> store = new InMemTypedStore<>(MRTRecord.class);
        return new MultiRecordTrigger(type, requestContext, klass, store);
    }

    public IStore getStore(StoreConfig config, RequestContext requestContext) {
        throw new UnsupportedOperationException("Invalid operation for InMemStoreFactory");
    }
}
