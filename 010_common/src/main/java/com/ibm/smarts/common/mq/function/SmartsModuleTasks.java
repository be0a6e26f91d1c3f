/*
 * Base holding the store provider, the message system and a message group built from both.
 * configure runs setup code one block at a time across all instances.
 */
package com.ibm.smarts.common.mq.function;

import com.ibm.smarts.common.mq.SmartsModuleMessageGroup;
import com.ibm.smarts.core.mq.MessageQueueingSystem;
import com.ibm.smarts.store.api.provider.IStoreProvider;

public class SmartsModuleTasks {

	protected final IStoreProvider storeProvider;
	protected final SmartsModuleMessageGroup messageGroup;
	protected final MessageQueueingSystem messageSystem;
	
	/**
	 * Static, so every SmartsModuleTasks instance shares this one lock rather than having its own.
	 */
	private static final Object CONFIGURE_LOCK = new Object();
	
	public SmartsModuleTasks(IStoreProvider storeProvider, MessageQueueingSystem messageSystem) {
		this.storeProvider = storeProvider;
		this.messageSystem = messageSystem;
		this.messageGroup = new SmartsModuleMessageGroup(storeProvider, messageSystem);
	}
	
	protected void configure(Runnable runnable) {
		synchronized (CONFIGURE_LOCK) {
			runnable.run();
		}
	}
	
}
