/*
 * Stores data clue records in a search index and switches to parallel bulk indexing for large
 * record lists. Lists under 30,000 records go through the base class as one request. Larger lists
 * are cut into slices of 10,000 records. Each slice is packed into batches of serialized JSON
 * capped near 1 MB, and the batches run on a shared daemon thread pool. Each slice waits for all
 * of its batches before the next slice starts, and any failed batch ends the whole call with an
 * InternalException. Deletes are refused unless the index does not exist yet.
 */
package com.ibm.smarts.ca.core.impl.store;

import com.ibm.smarts.ca.core.impl.search.CaSearchClient;
import com.ibm.smarts.ca.core.impl.store.util.SmartsCaParserHelper;
import com.ibm.smarts.core.exceptions.InternalException;
import com.ibm.smarts.schema.DataClue;
import com.ibm.smarts.store.api.config.StoreConfig;
import com.ibm.smarts.store.api.provider.IDataClueStore;
import com.ibm.smarts.store.api.query.IRecord;
import com.ibm.smarts.store.api.query.IStoreQuery;
import com.ibm.smarts.store.api.query.StoreStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.ws.rs.core.Response;

public class SmartsCaDataClueStore extends SmartsCaStoreBase<DataClue> implements IDataClueStore {

	public static final String DATA_CLUE_INDEX_NAME = "smarts_data_clue";
	private static final String DATA_CLUE_SCHEMA_RESOURCE_NAME = "dataClue.json";
	
	/**
	 * The cap counts only the UTF-8 bytes of each record's own JSON; whatever serializeToJsonBody
	 * adds around the records is not counted here.
	 */
	private final int BATCH_SIZE = 1024 * 1024; //1MB
	private final int MAX_CONCURRENT_BATCHES = 10;
	/**
	 * Sets the slice size and also the bulk threshold of 3 * 10,000 = 30,000 records used in
	 * index.
	 */
	private final int STEP_LENGTH = 10000;
	/**
	 * Static, so every store instance shares one pool sized to the processor count; daemon threads
	 * do not keep the JVM running.
	 */
	private static final ExecutorService BATCH_EXECUTOR = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors(), runnable -> {
		Thread thread = new Thread(runnable);
		thread.setDaemon(true);
		return thread;
	});
	/**
	 * Wraps the shared pool so that take() hands back batch futures in the order they finish, not
	 * the order they were submitted.
	 */
	private final CompletionService<Void> completionSrvc = new ExecutorCompletionService(BATCH_EXECUTOR);

	public SmartsCaDataClueStore(StoreConfig storeConfig, CaSearchClient client) {
		super(storeConfig, client, DATA_CLUE_INDEX_NAME, DataClue.class);
	}		

	@Override
	protected String schemaResourceName() {
		return DATA_CLUE_SCHEMA_RESOURCE_NAME;
	}
	
	@Override
	protected IndexingContext indexingContext() {
		return new BulkIndexingContext();
	}

	class BulkIndexingContext extends IndexingContext {

		@Override
		void index(List<IRecord<DataClue>> dcRecords) {
										
			// For example, 29,999 records go out in one request, while 30,000 take the bulk path.
			if (dcRecords.size() < 3*STEP_LENGTH) {
				super.index(dcRecords);
				return;
			}

			// The index i advances inside the body; with 35,000 records the slices are [0,10000),
			// [10000,20000), [20000,30000) and a clamped [30000,35000).
			for (int i = 0; i < dcRecords.size();) {
				int l = i+STEP_LENGTH;
				if (l > dcRecords.size()) {
					l = dcRecords.size();
				}
				// subList is a view backed by dcRecords, so the caller's list must not change size
				// while a slice is being processed.
				List<IRecord<DataClue>> subRecords = dcRecords.subList(i, l);
				i = l;

				List<BatchRequest> batches = null;
				try {
					batches = collectBatches(subRecords);
				} catch(Throwable th) {
					throw new InternalException("failed to collect batches for bulk indexing", th);
				}
				
				// Every batch of the slice is queued before any waiting, so up to pool-size
				// batches index in parallel.
				batches.stream().forEach(br->completionSrvc.submit(br));
								
				int numBatches = batches.size();
				int counter = 0;
				// Waits for exactly numBatches completions, so the slice is finished before the
				// next slice is cut.
				while (counter < numBatches) {
					try {
						// get() on the finished future rethrows an exception from inside a batch,
						// so a failed batch stops indexing instead of being counted.
						completionSrvc.take().get();
						counter++;
					} catch(Throwable th) {
						throw new InternalException("failed bulk indexing", th);
					}
				}				
				LOGGER.debug("Finished bulk indexing of "+subRecords.size()+"  records");
			}
			LOGGER.debug("Finished bulk indexing of total "+dcRecords.size()+"  records");
		}
		
		/**
		 * Packs records greedily in list order, with batch numbers starting at 1. For example,
		 * records of 600 KB, 500 KB and 300 KB give two batches. The first is [600] because adding
		 * the second record makes 1100 KB, which is over 1024 KB. The second is [500, 300], at 800
		 * KB.
		 */
		List<BatchRequest> collectBatches(List<IRecord<DataClue>> dcRecords) throws Exception {
			List<BatchRequest> batches = new ArrayList<>();
			int batchID = 0;
			int i = 0;
			while (i < dcRecords.size()) {
				List<String> batch = new ArrayList<>();
				batchID++;
				int batchLength1 = 0;
				do {
					IRecord<DataClue> dataClueRec = dcRecords.get(i++);
					String recordJson = SmartsCaParserHelper.serialize(dataClueRec);
					batchLength1 += recordJson.getBytes("UTF-8").length;
					if(batchLength1>BATCH_SIZE && !batch.isEmpty()) {//batch limit - stop packaging further records, don't include last record in this batch unless it is the only one
						// Steps back so the rejected record starts the next batch; it is
						// serialized again there.
						i--;
						break;
					}
					batch.add(recordJson);
				} while(i<dcRecords.size() && batchLength1 <= BATCH_SIZE);
				BatchRequest br = new BatchRequest();
				br.number = batchID;
				br.body = SmartsCaParserHelper.serializeToJsonBody(batch);
				batches.add(br);
			}
			return batches;
		}
		
		/**
		 * The number is used only in log lines. The response status is only logged, so call()
		 * fails only when indexSerialized throws.
		 */
		class BatchRequest implements Callable<Void> {
			int number;
			String body;
			@Override
			public Void call() throws Exception {
				LOGGER.debug("Starting batch#"+number);
				Response response = indexSerialized(body);
				LOGGER.debug("Finished batch#"+number+" with response code:"+response.getStatus());
				return null;
			}
		}
	}

	@Override
	public StoreStatus delete(String onto_id, String onto_version) {
		throw new UnsupportedOperationException();
	}

	@Override
	public StoreStatus delete(String def) {
		// An index that does not exist yet holds no data clues, so there is nothing to delete.
		if (!isExist()) {
			return new StoreStatus();
		}
		throw new UnsupportedOperationException();
	}
	
	@Override
	protected CaQueryBuilder queryBuilder() {
		return new DataClueQueryBuilder();
	}
	
	static class DataClueQueryBuilder extends CaQueryBuilder {

		@Override
		protected QueryBuilderContext context(IStoreQuery sq) {
			return new QueryBuilderContext(sq) {
				
				@Override
				protected void buildInternal() {
					// Dismax parameters are used when addDisMaxParams reports it added them, with
					// the default query param as a fallback; filters are added in both cases.
					if (!addDisMaxParams()) {
						addDefaultQueryParam();
					}		
					addFilterQueryParams();						
				}					
			};
		}
	}

}
