/*
 * Runs the prediction task for the module and data set named in an incoming message, then forwards
 * the same module id, data set id and resource URI under the column predict fan-out key. A
 * cancelled module or an InternalException from the task ends the call with a no-argument result,
 * so the fan-out is sent only after the task completes normally.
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
import com.ibm.smarts.dds.core.tasks.PredictTaskImpl;
import com.ibm.smarts.store.api.provider.IStoreProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * The function for the prediction task.
 */
public class PredictFunction extends DdsFunction<SmartsModuleMessage> {

    /**
     * Package-private, unlike the other functions here, so only code in this package can create
     * it.
     */
    PredictFunction(String taskId, IStoreProvider storeProvider, IDataProvider dataProvider) {
        super(taskId, storeProvider, SmartsModuleMessage.class, dataProvider);
    }

    @Override
    public SmartsModuleFunctionResult doApply(RequestContext rc, MessageProducerProvider producerProvider,
                                                 SmartsModuleMessage message)
    {
        String smartsId = message.getSmartsModuleId();
        String datasetId = message.getDatasetId();

        // Checked before any work, so a cancelled module neither runs the task nor fans out.
        if (SmartsModuleProgressUtil.isCancelled(rc, storeProvider, smartsId)) {
            return new SmartsModuleFunctionResult();
        }

        // The third context argument is null and no data provider property is set, unlike in the
        // samples function.
        SmartsTaskContext context = new SmartsTaskContext(smartsId, datasetId, null, rc, storeProvider);
        PredictTaskImpl predictTaskImpl = new PredictTaskImpl();

        try {
            predictTaskImpl.execute(context);
        } catch (InternalException ex) {
            return new SmartsModuleFunctionResult();
        }

        Map<String, SmartsModuleMessage> outgoingMessages = new HashMap<>();

        outgoingMessages
            .put("smartsmodule.fanout.column.predict", new SmartsModuleMessage(message.getSmartsModuleId(), message.getDatasetId(),
                    message.getResourceURI()));

        return new SmartsModuleFunctionResult(outgoingMessages);
    }
}
