/*
 * Runs the publishing task for the module and data set in the message. It then returns either the
 * result the task stored in the context under "result" or, if there is none, a single publish
 * message carrying the same ids and resource URI. Unlike the prediction and samples functions, it
 * checks no cancellation flag and catches no exception, so a failing task propagates out of
 * doApply.
 */
package com.ibm.smarts.dds.core.function;

import com.ibm.smarts.common.mq.function.SmartsModuleFunctionResult;
import com.ibm.smarts.common.mq.message.SmartsModuleMessage;
import com.ibm.smarts.common.mq.message.SmartsModulePublishMessage;
import com.ibm.smarts.common.pipeline.SmartsTaskContext;
import com.ibm.smarts.common.provider.IDataProvider;
import com.ibm.smarts.core.mq.MessageProducerProvider;
import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.dds.core.tasks.PublishingTaskImpl;
import com.ibm.smarts.store.api.provider.IStoreProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * The function for the publishing task.
 */
public class PublishingFunction extends DdsFunction<SmartsModuleMessage>
{
   /**
    * One task instance is created per function and reused for every message, so all calls on this
    * function share it.
    */
   private final PublishingTaskImpl publishingTaskImpl = new PublishingTaskImpl();

   public PublishingFunction(String taskId, IStoreProvider storeProvider, IDataProvider dataProvider)
   {
      super(taskId, storeProvider, SmartsModuleMessage.class, dataProvider);
   }

   @Override
   public SmartsModuleFunctionResult doApply(RequestContext rc, MessageProducerProvider producerProvider, SmartsModuleMessage message)
   {
      String smartsModuleId = message.getSmartsModuleId();
      String datasetID = message.getDatasetId();
      SmartsTaskContext context = new SmartsTaskContext(smartsModuleId, datasetID, null, rc, storeProvider);
      publishingTaskImpl.execute(context);

      // The property must be absent or a SmartsModuleFunctionResult; any other type fails this
      // cast.
      SmartsModuleFunctionResult res = (SmartsModuleFunctionResult)context.getProperty("result");

      // No result set by the task: fan out a publish message
      if(res==null){
         Map<String, SmartsModuleMessage> outgoingMessages = new HashMap<>();

         outgoingMessages
                 .put("smartsmodule.fanout.publish", new SmartsModulePublishMessage(message.getSmartsModuleId(), message.getDatasetId(),
                         message.getResourceURI()));

         res= new SmartsModuleFunctionResult(outgoingMessages);
      }

      return res;
   }

}
