/*
 * Adapts a generic typed store of FlowExecutor records to IFlowExecutorStore, forwarding each call
 * to the wrapped store.
 */
package com.ibm.smarts.common.store;

import com.ibm.smarts.pipeline.apis.FlowExecutor;
import com.ibm.smarts.pipeline.apis.IContext;
import com.ibm.smarts.store.api.ITypedStore;
import com.ibm.smarts.store.api.provider.IFlowExecutorStore;
import com.ibm.smarts.store.api.query.IRecord;
import com.ibm.smarts.store.api.query.StoreStatus;

public class SmartsFlowExecutorStore implements IFlowExecutorStore {
	private final ITypedStore<FlowExecutor> store;

	public SmartsFlowExecutorStore(ITypedStore<FlowExecutor> store) {
		this.store = store;
	}

	@Override
	public StoreStatus store(IRecord<FlowExecutor> rec) {
		// Always passes false as the typed store's second store argument, whose meaning
		// ITypedStore defines.
		return store.store(rec, false);
	}

	@Override
	public FlowExecutor<IContext> getById(String id) {
	    return store.getById(id);
	}

	@Override
	public StoreStatus deleteById(String id) {
		return store.deleteById(id);
	}

}
