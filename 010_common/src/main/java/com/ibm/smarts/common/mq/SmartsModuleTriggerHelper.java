/*
 * Gathers the messages that a multi-message task expects and, once enough are present, hands them
 * as one combined message to the task's function. SmartsModuleMultiQueueFunction builds one of
 * these helpers for each incoming message, passing the store, a type and a key to the base class.
 * isComplete and onComplete both receive record lists from the base class, and both load them into
 * the single shared multiMessage. Because of that, the completeness check and the consumer work on
 * the same object.
 */
package com.ibm.smarts.common.mq;

import com.ibm.smarts.common.mq.function.SmartsModuleFunction;
import com.ibm.smarts.common.mq.message.SmartsModuleMessage;
import com.ibm.smarts.common.mq.message.SmartsModuleMultiMessage;
import com.ibm.smarts.core.mq.MessageProducerProvider;
import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.store.api.provider.IStoreProvider;
import com.ibm.smarts.store.provider.multirec.AbstractMultiRecordTriggerHelper;

import java.util.List;

/**
 * Rather than hardcode the triggers we simply listen for the expected messages then run
 * the {@link SmartsModuleFunction}.
 */
public class SmartsModuleTriggerHelper extends AbstractMultiRecordTriggerHelper<SmartsModuleMessage> {
	
	private final RequestContext requestContext;
	private final SmartsModuleTask task;
	private final SmartsModuleFunction<SmartsModuleMultiMessage> function;
	private final MessageProducerProvider producerProvider;
	private final SmartsModuleMultiMessage multiMessage;
	
	public SmartsModuleTriggerHelper(IStoreProvider storeProvider, RequestContext requestContext, String type, String key, SmartsModuleTask task, SmartsModuleFunction<SmartsModuleMultiMessage> function, MessageProducerProvider producerProvider, SmartsModuleMultiMessage multiMessage) {
		super(storeProvider, requestContext, type, SmartsModuleMessage.class, key);
		this.requestContext = requestContext;
		this.task = task;
		this.function = function;
		this.producerProvider = producerProvider;
		this.multiMessage = multiMessage; 
	}

	/**
	 * @see com.ibm.smarts.store.provider.multirec.AbstractMultiRecordTriggerHelper#onComplete(java.util.List)
	 */
	@Override
	public Void onComplete(List<SmartsModuleMessage> records) {		
		// The records replace whatever list multiMessage held before, so the consumer sees exactly
		// the list passed in here.
		multiMessage.setMessages(records);
		// A new consumer is made for each completion and pairs the task with the multi-message
		// function. It receives the filled multiMessage, not the separate records.
		SmartsModuleConsumer<SmartsModuleMultiMessage> consumer = new SmartsModuleConsumer<>(task, function);
		consumer.receiveMessage(requestContext, producerProvider, multiMessage);
		// The Void return type admits only null.
		return null;
	}

	/**
	 * @see com.ibm.smarts.store.provider.multirec.AbstractMultiRecordTriggerHelper#isComplete(java.util.List)
	 */
	@Override
	public boolean isComplete(List<SmartsModuleMessage> records) {
		// Completeness is judged by multiMessage against the expected message types it was built
		// with. Setting the records mutates the same object that onComplete uses.
		multiMessage.setMessages(records);
		return multiMessage.isComplete();
	}

}
