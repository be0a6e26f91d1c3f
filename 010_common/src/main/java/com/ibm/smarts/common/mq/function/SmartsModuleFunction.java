/*
 * Base for functions that process one SmartsModule message and report the messages to send next.
 * Callers invoke the final apply, which logs the input, delegates to the subclass's doApply and
 * logs the result. Subclasses get the task id, store provider and message class from the
 * constructor. They can call getModuleStore to reach the in-memory module store for the request.
 */
package com.ibm.smarts.common.mq.function;

import com.ibm.smarts.common.mq.message.SmartsModuleMessage;
import com.ibm.smarts.core.mq.MessageProducerProvider;
import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.store.api.provider.IInMemoryModuleStore;
import com.ibm.smarts.store.api.provider.IStoreProvider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class SmartsModuleFunction<T extends SmartsModuleMessage> implements ConsumerFunction<T, SmartsModuleFunctionResult> {
	
	private static final Logger LOGGER = LoggerFactory.getLogger(SmartsModuleFunction.class); 
	
	protected final String taskId;
	protected final IStoreProvider storeProvider;
	/**
	 * Kept so callers can learn at runtime which message type this function accepts, since generic
	 * types are erased.
	 */
	protected final Class<T> messageClass;
	
	public SmartsModuleFunction(String taskId, IStoreProvider storeProvider, Class<T> messageClass) {
		this.taskId = taskId;
		this.storeProvider = storeProvider;
		this.messageClass = messageClass;
	}
	
	protected IInMemoryModuleStore getModuleStore(RequestContext rc) {
		return storeProvider.getModuleStore(rc);
	}

	public Class<T> getMessageClass() {
		return messageClass;
	}
	
	@Override
	public final SmartsModuleFunctionResult apply(RequestContext rc, MessageProducerProvider producerProvider, T message) {
		LOGGER.debug("SmartsModuleFunction START: apply(message=" + message + ")");
		SmartsModuleFunctionResult ret = doApply(rc, producerProvider, message);
		LOGGER.debug("SmartsModuleFunction START: returning " + ret);
		return ret;
	}

	public abstract SmartsModuleFunctionResult doApply(RequestContext rc, MessageProducerProvider producerProvider, T message);
	
}
