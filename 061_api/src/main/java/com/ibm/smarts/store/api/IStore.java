/*
 * Combines the query, write and apply operations into one untyped store, and adds a bulk loader.
 */
package com.ibm.smarts.store.api;

import com.ibm.smarts.store.api.query.IDoc;
import com.ibm.smarts.store.api.query.StoreStatus;

public interface IStore extends IQueryStore, IWriteStore, IApplyStore {
	
	public interface BulkLoader  {
		public void take(IDoc toProcess, boolean update);
		public StoreStatus await();
		public void close();
	}

	public BulkLoader getBulkLoader();

}
