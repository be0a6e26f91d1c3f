/*
 * Runs the samples task for the module and data set in an incoming message, giving the task the
 * data provider, then forwards the module id, data set id and resource URI under the column
 * samples fan-out key. A cancelled module or an InternalException from the task ends the call with
 * a no-argument result and no fan-out.
 */
package com.ibm.smarts.dds.core.function;

import com.ibm.smarts.common.mq.function.SmartsModuleFunctionResult;
import com.ibm.smarts.common.mq.message.SmartsModuleMessage;
import com.ibm.smarts.common.mq.progress.SmartsModuleProgressUtil;
import com.ibm.smarts.common.pipeline.SmartsTaskContext;
import com.ibm.smarts.common.provider.IDataProvider;
import com.ibm.smarts.core.exceptions.InternalException;
import com.ibm.smarts.core.mq.MessageProducerProvider;
import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.dds.core.tasks.SamplesTaskImpl;
import com.ibm.smarts.store.api.provider.IStoreProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * The function for the samples task.
 */
public class SamplesFunction extends DdsFunction<SmartsModuleMessage> {

    public SamplesFunction(String taskId, IStoreProvider storeProvider, IDataProvider dataProvider) {
        super(taskId, storeProvider, SmartsModuleMessage.class, dataProvider);
    }

    @Override
    public SmartsModuleFunctionResult doApply(RequestContext rc, MessageProducerProvider producerProvider,
                                                 SmartsModuleMessage message)
    {
        String moduleId = message.getSmartsModuleId();
        String datasetId = message.getDatasetId();

        // Tested first, so a cancelled module does no sampling work.
        if (SmartsModuleProgressUtil.isCancelled(rc, storeProvider, moduleId)) {
            return new SmartsModuleFunctionResult();
        }

        // create context
        SmartsTaskContext context = new SmartsTaskContext(moduleId, datasetId, null, rc, storeProvider);
        // The data provider reaches the task only through this context property, since the third
        // constructor argument is null.
        context.setProperty("dataProvider", dataProvider);

        // A new task object is made on each call, so nothing carries over between messages.
        SamplesTaskImpl samplesTaskImpl = new SamplesTaskImpl();

        try {
            samplesTaskImpl.execute(context);
        } catch (InternalException ex) {
            return new SmartsModuleFunctionResult();
        }

        Map<String, SmartsModuleMessage> outgoingMessages = new HashMap<>();

        outgoingMessages
            .put("smartsmodule.fanout.column.samples", new SmartsModuleMessage(message.getSmartsModuleId(), message.getDatasetId(),
                    message.getResourceURI()));

        return new SmartsModuleFunctionResult(outgoingMessages);
    }
}
