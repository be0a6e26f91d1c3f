/*
 * Keeps records of one type in memory, mapping each id to a Handle that holds the item and a busy
 * flag. Writes (store, apply, createOrApply) go through executeSync, which locks the handle and
 * passes it to a lambda, and that lambda wraps the real change in execute so that failures come
 * back as a StoreStatus. Reads take the item from the map and, unless getOriginalValues is set,
 * return a JSON round-trip copy made under the same handle lock. Async variants run the sync call
 * first and wrap its result in an already completed future.
 */
package com.ibm.smarts.store.inmem;

import com.ibm.smarts.core.exceptions.InternalException;
import com.ibm.smarts.core.util.JsonParserHelper;
import com.ibm.smarts.core.util.ToString;
import com.ibm.smarts.store.api.ITypedStore;
import com.ibm.smarts.store.api.exceptions.RecordAlreadyExistsException;
import com.ibm.smarts.store.api.exceptions.RecordNotFoundException;
import com.ibm.smarts.store.api.query.IQueryResultCallback;
import com.ibm.smarts.store.api.query.IRecord;
import com.ibm.smarts.store.api.query.IRecordResult;
import com.ibm.smarts.store.api.query.IStoreQuery;
import com.ibm.smarts.store.api.query.IStoreQueryBuilder;
import com.ibm.smarts.store.api.query.StoreStatus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Function;

/**
 * In-memory typed store keeping records in a concurrent map, keyed by id.
 * <p>
 * Reads return JSON copies of the stored items unless {@code getOriginalValues} is set. Query based operations are not
 * supported.
 */
public class InMemTypedStore<T> implements ITypedStore<T> {

    /**
     * Pairs a record with the monitor that reads and writes on one id synchronize on.
     */
    private static class Handle<T> {

        public T item;
        /**
         * Set only while executeSync runs its callback; Java monitors are reentrant, so finding it
         * true under the lock means the same thread re-entered this id, for example through an
         * update lambda that writes the same id again.
         */
        public AtomicBoolean busy = new AtomicBoolean(false);

        @Override
        public String toString() {
            return ToString.with(this)
                    .field("busy", busy.get())
                    .field("item", item)
                    .get();
        }
    }

    /**
     * Handles are created only by getHandle and removed only by deleteById.
     */
    private final ConcurrentHashMap<String, Handle<T>> hashmap = new ConcurrentHashMap<>();
    private final Class<T> type;
    /**
     * When true, getById returns the stored object itself, so a caller's changes to it alter the
     * store directly.
     */
    private final boolean getOriginalValues;

    public InMemTypedStore(Class<T> type) {
        this(type, false);
    }

    public InMemTypedStore(Class<T> type, boolean getOriginalValues) {
        this.type = type;
        this.getOriginalValues = getOriginalValues;
    }

    @Override
    public String toString() {
        return ToString.with(this)
                .field("class", type.getSimpleName())
                .get();
    }

    @Override
    public boolean isExists() {
        return true;
    }

    // *************************************************************************
    // T read ops
    // *************************************************************************
    @Override
    public CompletableFuture<T> getByIdAsync(String id) {
        return future(getById(id));
    }

    @Override
    public T getById(String id) {
        Handle<T> h = null;
        T item = null;
        // Checked first because ConcurrentHashMap rejects null keys with a NullPointerException.
        if (id == null) {
            return null;
        }
        h = hashmap.get(id);
        if (h != null) {
            item = h.item;
            if (item != null && !getOriginalValues) {
                // Serializing under the handle lock keeps the copy from overlapping an update
                // lambda running in executeSync, which receives the stored object itself and may
                // change it in place.
                synchronized (h) {
                    item = copy(item);
                }
            }
        }
        
        return item;
        
    }

    private T copy(T item) {
        if (item == null) {
            return null;
        }
        // The JSON round trip yields a new object, and only the state that JsonParserHelper writes
        // and reads back survives in it.
        String serializedItem = JsonParserHelper.toJson(item);
        return JsonParserHelper.fromJson(serializedItem, type);
    }

    @Override
    public T getById(String id, List<String> includedFields) {
        throw new UnsupportedOperationException("Invalid operation for InMemTypedStore");
    }

    @Override
    public CompletableFuture<T> getByIdAsync(String id, List<String> includedFields) {
        throw new UnsupportedOperationException("Invalid operation for InMemTypedStore");
    }

    @Override
    public IStoreQueryBuilder getQueryBuilder() {
        throw new UnsupportedOperationException("Invalid operation for InMemTypedStore");
    }

    @Override
    public List<IRecordResult<T>> executeSearch(IStoreQuery sq) {
        throw new UnsupportedOperationException("Invalid operation for InMemTypedStore");
    }

    @Override
    public CompletableFuture<List<IRecordResult<T>>> executeSearchAsync(IStoreQuery sq) {
        throw new UnsupportedOperationException("Invalid operation for InMemTypedStore");
    }

    @Override
    public void executeSearchAsync(IStoreQuery sq, IQueryResultCallback<T> callback) {
        throw new UnsupportedOperationException("Invalid operation for InMemTypedStore");
    }

    // *************************************************************************
    // T create/update/upsert ops
    // *************************************************************************
    @Override
    public CompletableFuture<StoreStatus> storeAsync(IRecord<T> rec, boolean replace) {
        return future(store(rec, replace));
    }

    /**
     * Get extension handle atomically, creating a new extension handle if needed.
     * 
     * @param id id of the extension
     * @return extension handle
     */
    private Handle<T> getHandle(String id) {
        // computeIfAbsent is atomic, so two threads writing a new id get the same handle and lock;
        // the handle is created even when the later operation fails, and getById reads such an
        // empty handle as null.
        Handle<T> h = hashmap.computeIfAbsent(id, k -> new Handle<T>());
        return h;
    }

    /**
     * Runs a blocking operation on one extension handle while holding its lock. Fails with an
     * {@code InternalException} if the handle is already marked busy.
     * 
     * @param id extension to obtain
     * @param f callback that receives the extension handle and is responsible for returning the actual status, in
     *            {@code StoreStatus} form.
     * @return blocking result.
     */
    private StoreStatus executeSync (String id, Function<Handle<T>, StoreStatus> f) {
        Handle<T> h = getHandle(id);
        StoreStatus status = null;
        synchronized(h) {
            try {
                boolean alreadyBusy = h.busy.get();
                if (alreadyBusy) {
                    throw new InternalException("Concurrency error in InMemTypedStore. h=" + h);
                }
                h.busy.set(true);
                // Exceptions thrown by f, such as RecordAlreadyExistsException or
                // RecordNotFoundException, reach the caller after the finally block clears the
                // flag.
                status = f.apply(h);
            } finally {
                h.busy.set(false);
            }
        }
        
        return status;
    }

    @Override
    public StoreStatus store(IRecord<T> rec, boolean replace) {
        
        return executeSync(rec.getId(), h -> {
            T item = h.item;
            // Thrown outside execute, so a duplicate id reaches the caller as an exception rather
            // than as a failed StoreStatus.
            if (item != null && !replace) {
                throw new RecordAlreadyExistsException("id='" + rec.getId() + "'");
            }

            // The record's object is stored as given; copies are made only on read.
            return execute(() -> h.item = rec.getRecord());
        });
    }

    // batch actions
    @Override
    public CompletableFuture<StoreStatus> storeAsync(List<IRecord<T>> recs, boolean replace) {
        return future(store(recs, replace));
    }

    @Override
    public StoreStatus store(List<IRecord<T>> recs, boolean replace) {
        List<InternalException> errors = new ArrayList<>();

        // Records are stored one at a time, each under its own handle lock, so the batch is not
        // atomic and earlier records stay stored when a later one fails.
        recs.stream().forEach(r -> {
            StoreStatus status = null;
            try {
                status = store(r, replace);

                if (status.getErrors() != null) {
                    errors.addAll(status.getErrors());
                }
            } catch (RecordAlreadyExistsException ex) {
                // Only duplicate-id exceptions are caught; any other exception from store ends the
                // loop and propagates, leaving the records already written in place.
                errors.add(new InternalException(ex, ex.getMessage()));
            }
        });

        // Example: three records, one of them with an existing id and replace false, give success
        // false and a one-element error list; with no errors the list is null.
        return new StoreStatus(errors.isEmpty(), errors.isEmpty() ? null : errors);
    }    

    // *************************************************************************
    // deletion ops
    // *************************************************************************
    @Override
    public CompletableFuture<StoreStatus> deleteByIdAsync(String id) {
        return future(deleteById(id));
    }

    @Override
    public StoreStatus deleteById(String id) {
        // Removing an absent id still reports success; a null id makes ConcurrentHashMap throw,
        // and execute turns that into a failed status.
        return execute(() -> {
            Handle h = hashmap.remove(id);
        });
    }

    @Override
    public StoreStatus deleteByQuery(IStoreQuery sq) {
        throw new UnsupportedOperationException("Invalid operation for InMemTypedStore");
    }

    @Override
    public CompletableFuture<StoreStatus> deleteByQueryAsync(IStoreQuery sq) {
        throw new UnsupportedOperationException("Invalid operation for InMemTypedStore");
    }

    // *************************************************************************
    // util
    // *************************************************************************
    // wraps any value into a future
    private <U> CompletableFuture<U> future(U value) {
        return CompletableFuture.completedFuture(value);
    }

    // runs runnable, returns its success/failure in a StoreStatus object
    private StoreStatus execute(Runnable operation) {
        // Catching Throwable turns any exception or error from the operation into a failed
        // StoreStatus instead of letting it propagate.
        try {
            operation.run();
            return new StoreStatus(true, null);
        } catch (Throwable ex) {
            return failure(ex);
        }
    }

    // creates a failure StoreStatus from an exception
    private StoreStatus failure(Throwable ex) {
        return new StoreStatus(false, Arrays.asList(new InternalException(ex, ex.getMessage())));
    }

    @Override
    public CompletableFuture<StoreStatus> createOrApplyAsync(String docId, Function<T, T> updateLambda) {
        return future(createOrApply(docId, updateLambda));
    }

    @Override
    public StoreStatus createOrApply(String docId, Function<T, T> updateLambda) {
        return apply(docId, updateLambda, true);
    }

    @Override
    public CompletableFuture<StoreStatus> applyAsync(String docId, Function<T, T> updateLambda) {
        return future(apply(docId, updateLambda));
    }

    @Override
    public StoreStatus apply(String docId, Function<T, T> updateLambda) {
        return apply(docId, updateLambda, false);
    }

    private StoreStatus apply (String docId, Function<T, T> updateLambda, boolean create) {
        return executeSync(docId, h -> {
            // doc is the stored object itself, not a copy, and is null for a new id when create is
            // true.
            T doc = h.item;
            if (!create && doc == null) {
                // Raised outside execute, so a missing record with create false propagates as an
                // exception, and the empty handle made by getHandle remains in the map.
                throw new RecordNotFoundException(docId);
            }

            return execute(() -> {
                // Whatever the lambda returns replaces the item; returning null makes the id read
                // as absent, though its handle stays in the map.
                T updatedDoc = updateLambda.apply(doc);
                
                h.item = updatedDoc;
            });
        });
    }

}
