/*
 * Message-queue handler that classifies one dataset's columns. It builds a task context from the
 * incoming message's module and dataset ids and runs ClassifyColumnsTaskImpl synchronously. On
 * success it emits one SmartsModuleMessage with the same module id, dataset id and resource URI.
 * If classification fails, the error surfaces as an InternalException and no outgoing message is
 * produced.
 */
package com.ibm.smarts.internal.ontology.api.function;

import com.ibm.smarts.common.mq.function.SmartsModuleFunction;
import com.ibm.smarts.common.mq.function.SmartsModuleFunctionResult;
import com.ibm.smarts.common.mq.message.SmartsModuleMessage;
import com.ibm.smarts.common.mq.message.SmartsModuleMultiMessage;
import com.ibm.smarts.common.pipeline.SmartsTaskContext;
import com.ibm.smarts.core.exceptions.InternalException;
import com.ibm.smarts.core.mq.MessageProducerProvider;
import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.store.api.provider.IStoreProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * Implements classification of dataset columns.
 */
public class ClassifyColumnsFunction extends SmartsModuleFunction<SmartsModuleMultiMessage> {		
	
	  public ClassifyColumnsFunction(String taskId, IStoreProvider storeProvider) {
			super(taskId, storeProvider, SmartsModuleMultiMessage.class);
		}
	  
	@Override
	public SmartsModuleFunctionResult doApply(RequestContext rc,
			MessageProducerProvider producerProvider, SmartsModuleMultiMessage message) {		
		String moduleId = message.getSmartsModuleId();
		String datasetId = message.getDatasetId();
	   	SmartsTaskContext context = new SmartsTaskContext(moduleId, datasetId, null, rc, storeProvider);
		ClassifyColumnsTaskImpl classifyColumnsTask = new ClassifyColumnsTaskImpl();
			
		// first, analyze in-memory SmartsModule instance
		Map<String, SmartsModuleMessage> outgoingMessages = new HashMap<>();
		try {
			classifyColumnsTask.execute(context);
		} catch (InternalException ex) {
			// Only InternalException is caught here; it is rewrapped with the dataset id in the
			// message, while other runtime exceptions propagate unchanged.
			throw new InternalException(ex,
					String.format("Failed to classify columns for dataset %s caused by: %s", datasetId, ex.getMessage()));
		}
		// This key is the same topic that OntologySmartsModuleTasks names when it registers this
		// function's task.
		outgoingMessages.put("smartsmodule.fanout.column.concept", 
				new SmartsModuleMessage(message.getSmartsModuleId(), message.getDatasetId(), message.getResourceURI()));
			
		return new SmartsModuleFunctionResult(outgoingMessages);
	}

}
