/*
 * Base for stores that keep one record type in one search index. store creates the index from the
 * subclass's schema resource if it is absent, then indexes through an IndexingContext that
 * subclasses may replace. Any failure is logged and returned as a failed StoreStatus. Searches
 * turn an IStoreQuery into query params via the overridable queryBuilder, run asynchronously
 * against primarySearchIndex, and deserialize hits into klass. A missing index yields an empty
 * list, and executeSearch blocks on the async form.
 */
package com.ibm.smarts.ca.core.impl.store;

import com.ibm.smarts.ca.core.impl.search.CaSearchClient;
import com.ibm.smarts.ca.core.impl.store.util.SmartsCaIndexHelper;
import com.ibm.smarts.ca.core.impl.store.util.SmartsCaParserHelper;
import com.ibm.smarts.core.exceptions.InternalException;
import com.ibm.smarts.core.rest.client.RestClient;
import com.ibm.smarts.core.rest.client.util.CompletableFutureHelper;
import com.ibm.smarts.store.api.config.StoreConfig;
import com.ibm.smarts.store.api.query.IRecord;
import com.ibm.smarts.store.api.query.IRecordResult;
import com.ibm.smarts.store.api.query.IStoreQuery;
import com.ibm.smarts.store.api.query.IStoreQueryBuilder;
import com.ibm.smarts.store.api.query.StoreQueryBuilder;
import com.ibm.smarts.store.api.query.StoreStatus;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class SmartsCaStoreBase<T> {
	
	protected final StoreConfig storeConfig;
	private final CaSearchClient client;
	private final String indexName;
	private final Class<T> klass;
	
	/**
	 * A single logger keyed on the base class serves every subclass.
	 */
	protected static final Logger LOGGER = LoggerFactory.getLogger(SmartsCaStoreBase.class);

	public SmartsCaStoreBase(StoreConfig storeConfig, CaSearchClient client, String indexName, Class<T> klass) {
		this.storeConfig = storeConfig;
		this.client = client;
		this.indexName = indexName;
		this.klass = klass;
	}

	/**
	 * Every Throwable, including one from index creation, is caught, so callers get a status
	 * instead of an exception.
	 */
	public final StoreStatus store(List<IRecord<T>> records) {
		try {
			SmartsCaIndexHelper indexHelper = new SmartsCaIndexHelper(client);
			String schemaResName = schemaResourceName();
			indexHelper.createIndexIfAbsent(indexName, schemaResName);
			indexingContext().index(records);

			LOGGER.debug("records stored in index '" + indexName + "' count: " + records.size());
			
			return new StoreStatus();
			
		} catch (Throwable ex) {
			String error = "failed to store records in index '" + indexName + "'";
			LOGGER.error(error, ex);
			return new StoreStatus(new InternalException(ex, error));
		}
	}

	protected abstract String schemaResourceName();
	
	protected IndexingContext indexingContext() {
		return new IndexingContext();
	}
	
	/**
	 * The default context sends all records in one serialized body; subclasses override index to
	 * split the work.
	 */
	protected class IndexingContext {
		
		void index(List<IRecord<T>> records) {
			String serialized = SmartsCaParserHelper.serializeToJsonBody(records.stream()
					.map(r->SmartsCaParserHelper.serialize(r))
					.collect(Collectors.toList()));
			indexSerialized(serialized);
		}

		/**
		 * Final, so every indexing strategy ends in the same client store call against this
		 * store's index.
		 */
		final Response indexSerialized(String serializedRecords) {
			return client.storeSerialized(indexName, serializedRecords);
		}
	}
	
	public final List<IRecordResult<T>> executeSearch(IStoreQuery sq) {
		return get(executeSearchAsync(sq));
	}
	/**
	 * Subclasses may search another index here; store still always writes to indexName.
	 */
	protected String primarySearchIndex() {
		return indexName;
		
	}
	
	public final CompletableFuture<List<IRecordResult<T>>> executeSearchAsync(IStoreQuery sq) {
		if (sq == null) {
			throw new IllegalArgumentException("store query cannot be null");
		}
		
		// A separate future is completed by hand so that search failures, parse errors and a
		// missing index all surface through one result; only a null query throws directly.
		CompletableFuture<List<IRecordResult<T>>> ret = new CompletableFuture<>();
		final String searchIndex = primarySearchIndex();
		
		try {
			CompletableFuture<Response> s = search(searchIndex, sq);
			
			s
			.thenAccept(response -> {
				try {
					// A response saying the index does not exist completes with an empty list
					// instead of an error.
					if (client.handleIndexDoesNotExistResponse(searchIndex, response)) {
						ret.complete(Collections.emptyList());
						return;
					}
					
					String json = (String)response.getEntity();
					
					List<IRecordResult<T>> rv = SmartsCaParserHelper.deserialize(json, klass);
			    	LOGGER.debug(rv.size() + " records found in index '" + searchIndex + "' for query " + sq);
					ret.complete(rv);
				} catch (Throwable th) {
					LOGGER.error("failed to search records in index '" + searchIndex + "' for query " + sq, th);
					ret.completeExceptionally(th);
				}
			})
			.exceptionally(th -> {
				ret.completeExceptionally(th);
				return null;
			});
			
		} catch (Throwable th) {
			// Failures raised while building or starting the search, such as during query
			// conversion, become a failed future rather than a thrown exception.
			ret.completeExceptionally(th);
		}
		
		return ret;
	}

	protected CompletableFuture<Response> search(String index, IStoreQuery sq) {
		return client.searchAsync(index, toQueryParams(sq));
	}
	
	protected final RestClient.QueryParams toQueryParams(IStoreQuery sq) {		
		return queryBuilder().from(sq);
	}

	protected CaQueryBuilder queryBuilder() {
		return new CaQueryBuilder();
	}
	
	public final boolean isExist() {
		return client.indexExists(indexName);
	}
	
	/**
	 * Returns a new generic StoreQueryBuilder each time; it is unrelated to the index-specific
	 * queryBuilder().
	 */
	public final IStoreQueryBuilder getQueryBuilder() {
		return new StoreQueryBuilder();
	}
	
	protected static <T> T get(CompletableFuture<T> cf) {
		return CompletableFutureHelper.get(cf);
	}
}
