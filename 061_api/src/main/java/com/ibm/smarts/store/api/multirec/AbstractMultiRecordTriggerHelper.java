package com.ibm.smarts.store.api.multirec;

import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.store.api.IMultiRecordTrigger;
import com.ibm.smarts.store.api.IStoreFactory;
import com.ibm.smarts.store.api.query.StoreStatus;

import java.util.List;
import java.util.concurrent.CompletableFuture;

/**
 * A convenience class to build a {@link IMultiRecordTrigger} helper.
 *
 * <p>
 * Extend this {@link AbstractMultiRecordTriggerHelper} and then define the required methods {@link #isComplete(List)} and
 * {@link #onComplete(List)}.
 * </p>
 *
 * <p>
 * As {@link AbstractMultiRecordTriggerHelper} is tied to a "key" you can then interact with it via the {@link #apply(Object)}
 * method.
 * </p>
 *
 * @param <T> the type of record
 */
public abstract class AbstractMultiRecordTriggerHelper<T> {
    /**
     * The trigger is obtained once in the constructor, so every apply on this helper goes to the
     * same trigger type and record class.
     */
    private final IMultiRecordTrigger<T> mrt;
    /**
     * Fixed for the helper's lifetime; all records passed to apply and applyAsync accumulate under
     * this one key.
     */
    private final String key;

    /**
     * Constructor
     *
     * <p>
     * Get an {@link IMultiRecordTrigger} from the storeFactory.
     * </p>
     *
     * @param storeFactory part of the necessary parameters construct the {@link IMultiRecordTrigger}.
     * @param requestContext part of the necessary parameters construct the {@link IMultiRecordTrigger}.
     * @param type part of the necessary parameters construct the {@link IMultiRecordTrigger}.
     * @param recordClass part of the necessary parameters construct the {@link IMultiRecordTrigger}.
     * @param key part of the necessary parameters construct the {@link IMultiRecordTrigger}.
     */
    public AbstractMultiRecordTriggerHelper(IStoreFactory storeFactory, RequestContext requestContext, String type, Class<T> recordClass,
            String key) {
        this.mrt = storeFactory.getMultiRecordTrigger(type, requestContext, recordClass);
        this.key = key;
    }

    /**
     * Defines when all of the required records are collected.
     *
     * @param records the records collected so far
     * @return true when required records are available
     */
    public abstract boolean isComplete(List<T> records);

    /**
     * Defines what to do when all of the required records are collected.
     *
     * @param records the records collected so far
     * @return anything
     */
    public abstract Void onComplete(List<T> records);

    /**
     * Given a record, apply it to the {@link IMultiRecordTrigger}.
     *
     * @param record the record to apply
     * @return the status.
     */
    public StoreStatus apply(T record) {
        // isComplete and onComplete are handed over as method references, so subclasses are called
        // back with the full list collected so far, including this record.
        StoreStatus ss = mrt.apply(key, record, this::isComplete, this::onComplete);
        return ss;
    }

    /**
     * Given a record, apply it to the {@link IMultiRecordTrigger} asynchronously.
     *
     * @param record the record to apply
     * @return the status.
     */
    public CompletableFuture<StoreStatus> applyAsync(T record) {
        // Same callbacks as apply; the returned future completes only after the store update and
        // any cleanup delete finish.
        CompletableFuture<StoreStatus> f = mrt.applyAsync(key, record, this::isComplete, this::onComplete);
        return f;
    }
}
