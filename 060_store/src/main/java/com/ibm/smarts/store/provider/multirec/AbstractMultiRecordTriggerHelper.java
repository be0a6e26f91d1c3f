/*
 * Wraps a store multi-record trigger fetched once for a type and record class, fixing one key so
 * subclasses supply only a completion test and a completion action, which each apply call passes
 * to the trigger with the record.
 */
package com.ibm.smarts.store.provider.multirec;

import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.store.api.IMultiRecordTrigger;
import com.ibm.smarts.store.api.provider.IStoreProvider;
import com.ibm.smarts.store.api.query.StoreStatus;

import java.util.List;
import java.util.concurrent.CompletableFuture;

public abstract class AbstractMultiRecordTriggerHelper<T> {

    private final IMultiRecordTrigger<T> mrt;
    private final String key;

    public AbstractMultiRecordTriggerHelper(IStoreProvider storeProvider, RequestContext requestContex, String type, Class<T> recordClass, String key) {
        this.mrt = storeProvider.getMultiRecordTrigger(type, requestContex, recordClass);
        this.key = key;
    }

    public abstract boolean isComplete(List<T> records);
    /**
     * Declared with a Void return so it can be passed as a method reference to a value-returning
     * function.
     */
    public abstract Void onComplete(List<T> records);

    public StoreStatus apply(T record) {
        StoreStatus ss = mrt.apply(key, record, this::isComplete, this::onComplete);
        return ss;
    }

    public CompletableFuture<StoreStatus> applyAsync(T record) {
        CompletableFuture<StoreStatus> f = mrt.applyAsync(key, record, this::isComplete, this::onComplete);
        return f;
    }
}
