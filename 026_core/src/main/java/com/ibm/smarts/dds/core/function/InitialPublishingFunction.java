package com.ibm.smarts.dds.core.function;

import com.ibm.smarts.common.mq.function.SmartsModuleFunctionResult;
import com.ibm.smarts.common.mq.message.SmartsModuleMessage;
import com.ibm.smarts.common.pipeline.SmartsTaskContext;
import com.ibm.smarts.common.provider.IDataProvider;
import com.ibm.smarts.core.exceptions.InternalException;
import com.ibm.smarts.core.mq.MessageProducerProvider;
import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.dds.core.tasks.InitialPublishingTaskImpl;
import com.ibm.smarts.store.api.provider.IStoreProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * Function running the initial publishing task for one dataset of a
 * SmartsModule and passing the result on as a {@link SmartsModuleMessage}.
 */
public class InitialPublishingFunction extends DdsFunction<SmartsModuleMessage> {

  public InitialPublishingFunction(String taskId, IStoreProvider storeProvider, IDataProvider dataProvider) {
    super(taskId, storeProvider, SmartsModuleMessage.class, dataProvider);
  }

  /**
   * Runs initial publishing for one dataset and forwards the result on the initpublish fanout,
   * which the samples task consumes.
   */
  @Override
  public SmartsModuleFunctionResult doApply(RequestContext rc, MessageProducerProvider producerProvider, SmartsModuleMessage message) {

    /* read the SmartsModule and dataset ids from the message */
    String smartsModuleId = message.getSmartsModuleId();
    String datasetID = message.getDatasetId();

    /* prepare task context */
    SmartsTaskContext context = new SmartsTaskContext(smartsModuleId, datasetID, null, rc, storeProvider);
    InitialPublishingTaskImpl initialPublishingTaskImpl = new InitialPublishingTaskImpl();

    // An InternalException yields an empty result, so no message is posted and the samples task is
    // never triggered for this dataset. Other exceptions propagate.
    try {
      initialPublishingTaskImpl.execute(context);
    } catch (InternalException ex) {
      // the task failed: return an empty result without outgoing messages
      return new SmartsModuleFunctionResult();
    }

    // return the results as a SmartsModuleMessage
    Object resourceURI = context.getResourceURI();
    Map<String, SmartsModuleMessage> outgoingMessages = new HashMap<>();
    // The resource URI is read from the context after the task ran; it is null if the task set
    // none, and the message is still sent.
    outgoingMessages.put("smartsmodule.fanout.initpublish", new SmartsModuleMessage(message.getSmartsModuleId(),
            message.getDatasetId(), (resourceURI != null) ? resourceURI.toString() : null));

    return new SmartsModuleFunctionResult(outgoingMessages);

  }
}
