/*
 * Adapts a single-message queue to a task that needs several messages together. For each incoming
 * message, doApply builds a fresh SmartsModuleMultiMessage from the task's expected types and the
 * message's resource URI. It then creates a SmartsModuleTriggerHelper that gathers the records
 * and, once they are complete, runs the wrapped multi-message function.
 */
package com.ibm.smarts.common.mq.function;

import com.ibm.smarts.common.mq.SmartsModuleTask;
import com.ibm.smarts.common.mq.SmartsModuleTriggerHelper;
import com.ibm.smarts.common.mq.message.SmartsModuleMessage;
import com.ibm.smarts.common.mq.message.SmartsModuleMultiMessage;
import com.ibm.smarts.core.mq.MessageProducerProvider;
import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.store.api.provider.IStoreProvider;

public class SmartsModuleMultiQueueFunction extends SmartsModuleFunction<SmartsModuleMessage> {

	private final SmartsModuleTask task;
	private final SmartsModuleFunction<SmartsModuleMultiMessage> function;
	
	public SmartsModuleMultiQueueFunction(IStoreProvider storeProvider, SmartsModuleTask task, SmartsModuleFunction<SmartsModuleMultiMessage> function) {
		super(task.id, storeProvider, SmartsModuleMessage.class);
		this.task = task;
		this.function = function;
	}
	
	/**
	 * @see com.ibm.smarts.common.mq.function.SmartsModuleFunction#doApply(com.ibm.smarts.core.util.RequestContext, com.ibm.smarts.core.mq.MessageProducerProvider, com.ibm.smarts.common.mq.message.SmartsModuleMessage)
	 */
	@Override
	public SmartsModuleFunctionResult doApply(RequestContext rc, MessageProducerProvider producerProvider, SmartsModuleMessage message) {
		SmartsModuleMultiMessage multiMessage = new SmartsModuleMultiMessage(task.getExpectedMessageTypes(), message.getResourceURI());
		// Records are grouped by module id followed directly by dataset id. For example, module
		// "m1" and dataset "d2" give the key "m1d2".
		String key = message.getSmartsModuleId() + message.getDatasetId();
		SmartsModuleTriggerHelper helper = new SmartsModuleTriggerHelper(storeProvider, rc, taskId, key, task, function, producerProvider, multiMessage);
		helper.applyAsync(message);
		// Returns null rather than a result. Any further output comes from the wrapped function
		// once the helper finds the set complete.
		return null;
	}

}
