package com.ibm.smarts.store.api.multirec;

import com.ibm.smarts.core.util.JsonParserHelper;
import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.core.util.ToString;
import com.ibm.smarts.store.api.IMultiRecordTrigger;
import com.ibm.smarts.store.api.ITypedStore;
import com.ibm.smarts.store.api.query.StoreStatus;
import com.ibm.smarts.store.api.util.StoreAsyncHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>A multi record trigger is a way to compute on multiple incoming records.</p>
 *
 * <p>Please see {@link IMultiRecordTrigger} for more information.</p>
 *
 * @param <T> the record type
 */
public class MultiRecordTrigger<T> implements IMultiRecordTrigger<T> {
	/** the log. */
	private final Logger LOGGER = LoggerFactory.getLogger(MultiRecordTrigger.class);

	/** the type of the trigger. */
	public final String type;

	/** the request context. */
	private final RequestContext rc;

	/** the record class. */
	private final Class<T> klass;

	/** the typed store. */
	private final ITypedStore<MRTRecord> store;

	/**
	 * Constructor.
	 *
	 * @param type the type of the trigger
	 * @param rc the request context
	 * @param klass the record class
	 * @param store the typed store
	 */
	public MultiRecordTrigger(String type, RequestContext rc, Class<T> klass, ITypedStore<MRTRecord> store) {
		this.type = type;
		this.rc = rc;
		this.klass = klass;
		this.store = store;
	}

	/**
	 * To String
	 */
	@Override
	public String toString() {
		return ToString.with(this)
		   .field("type", type)
		   .field("class", klass)
		   .field("store", store)
		   .field("requestContext", rc)
		   .get();
	}

	/* (non-Javadoc)
	 * @see com.ibm.smarts.store.api.IMultiRecordTrigger#getRecordClass()
	 */
	@Override
	public Class<T> getRecordClass() {
		return klass;
	}

	/* (non-Javadoc)
	 * @see com.ibm.smarts.store.api.IMultiRecordTrigger#getType()
	 */
	@Override
	public String getType() {
		return type;
	}

	/**
	 * The record ID for the given key, using this trigger's type.
	 *
	 * @param key the key
	 * @return The record ID computed from this trigger's type and the given key
	 */
	private String getRecordId(String key) {
		return getRecordId(type, key);
	}

	/**
	 * The record ID utility function.
	 *
	 * @param type the type
	 * @param key the key
	 * @return The record ID computed from the given type and key
	 */
	public static String getRecordId(String type, String key) {
		// Example: type "order" and key "42" give "order:42". A colon inside the type or key can
		// make two different pairs collide on one ID.
		return type + ":" + key;
	}


	/* (non-Javadoc)
	 * @see com.ibm.smarts.store.api.IMultiRecordTrigger#apply(java.lang.String, java.lang.Object, java.util.function.Function, java.util.function.Function)
	 */
	@Override
	public StoreStatus apply(String key, final T record, Function<List<T>, Boolean> completionPredicate, Function<List<T>, Void> completionFunc) {
		CompletableFuture<StoreStatus> f = applyAsync(key, record, completionPredicate, completionFunc);
		// Blocks the caller until the async apply, including any cleanup delete, has finished.
		return StoreAsyncHelper.get(f);
	}

	/* (non-Javadoc)
	 * @see com.ibm.smarts.store.api.IMultiRecordTrigger#applyAsync(java.lang.String, java.lang.Object, java.util.function.Function, java.util.function.Function)
	 */
	@Override
	public CompletableFuture<StoreStatus> applyAsync(String key, final T record, Function<List<T>, Boolean> completionPredicate, Function<List<T>, Void> completionFunc) {
		// Flag to remember if we've run the completion function.
		AtomicBoolean isCompleted = new AtomicBoolean(false);
		// The flag is written inside the store callback and read in the follow-up stage, so it
		// must be shared by reference rather than captured as a local boolean.
		final String recordId = getRecordId(key);

		// Async invocation producer.
		CompletableFuture<StoreStatus> ssApplyF = store.createOrApplyAsync(recordId, (existingRecord) -> {
			MRTRecord mrtRecord = existingRecord;
			// The first record for a key has no stored entry yet, so a fresh one is built with an
			// empty list to append to.
			if (mrtRecord == null) {
				mrtRecord = new MRTRecord();
				mrtRecord.type = type;
				mrtRecord.key = key;
				mrtRecord.records = new ArrayList<String>();
			}

			// Get the JSON representation of the incoming class instance.
			String recordJson = JsonParserHelper.toJson(record);
			// Records are kept as JSON strings, so every call re-parses the whole list; cost grows
			// with the number of records gathered for the key.
			mrtRecord.records.add(recordJson);

			// Pass in the record class rather than the JSON string.
			List<T> records = getRecords(mrtRecord.records);
			// If the store retries the callback, the flag is overwritten, so it reflects the last
			// run only.
			isCompleted.set(completionPredicate.apply(records));

			// Check whether we're done.
			if (isCompleted.get()) {
				try {
					completionFunc.apply(records);
				}
				catch (Throwable th) {
					LOGGER.error("Exception in completion function. MRT=" + this, th);
					// Rethrowing lets the store operation fail instead of saving a completed entry
					// as if the completion function had succeeded.
					throw th;
				}
			}

			// The entry is still returned when complete; it is stored first and removed by the
			// delete stage that follows.
			return mrtRecord;
		});

		// Async invocation consumer.
		CompletableFuture<StoreStatus> ssMaybeDeleteF = ssApplyF.thenCompose(ss -> {
			// Completion is driven by the flag, not by the status, so an incomplete trigger passes
			// the store status through unchanged.
			if (!isCompleted.get()) {
				return CompletableFuture.completedFuture(ss);
			}
			// Clean up the storage record if we were completed.
			else {
				// Once complete, the caller receives the delete's status rather than the write's
				// status.
				CompletableFuture<StoreStatus> ret = store.deleteByIdAsync(recordId);
				return ret;
			}
		});
		return ssMaybeDeleteF;
	}

	/**
	 * Convert each serialized json to java instance
	 * @param jsons input array of json string
	 * @return an array of instances of type T
	 */
	private List<T> getRecords(List<String> jsons) {
		List<T> ret = new ArrayList<>();
		for (String json : jsons) {
			T rec = JsonParserHelper.fromJson(json, klass);
			ret.add(rec);
		}
		return ret;
	}
}
