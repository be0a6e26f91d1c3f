/*
 * Handles a start message carrying a SmartsModule: for each dataset of that module it posts a
 * SmartsModuleMessage with the module id and dataset id to the default column-name queue, the
 * first stage after the start task. Processing runs inside the handle call from Handlers, and the
 * lambda returns null because posting is its only effect.
 */
package com.ibm.smarts.common.mq;

import com.ibm.smarts.common.mq.message.SmartsModuleMessage;
import com.ibm.smarts.common.mq.message.SmartsModuleStartMessage;
import com.ibm.smarts.core.api.Handlers;
import com.ibm.smarts.core.mq.MessageProducerProvider;
import com.ibm.smarts.core.mq.TypedMessageConsumer;
import com.ibm.smarts.core.mq.TypedMessageProducer;
import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.model.common.util.UniqueNameGenerator;
import com.ibm.smarts.schema.DatasetInfo;
import com.ibm.smarts.schema.SmartsModule;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SmartsModuleStartConsumer
    implements TypedMessageConsumer<SmartsModuleStartMessage>, Handlers {
  private static final Logger LOGGER = LoggerFactory.getLogger(SmartsModuleStartConsumer.class);

  /**
   * A SmartsModule message has been received. Process the message and potentially publish some
   * results.
   */
  @Override
  public void receiveMessage(final RequestContext rc, final MessageProducerProvider producerProvider,
      final SmartsModuleStartMessage item) {
    handle(rc, context -> {
      final SmartsModule smartsModule = item.smartsModule;
      LOGGER.info("Smarts Module start: " + smartsModule.getId());

      String smartsModuleId = smartsModule.getId();
      List<DatasetInfo> datasets = smartsModule.getDatasets();
      // One message is posted per dataset with a null resource URI; a module with an empty dataset
      // list posts nothing.
      datasets.forEach(d -> {
        UniqueNameGenerator.appendUniqueName(UniqueNameGenerator.createSingleNamePart(smartsModuleId),
            d.getId());
        this.post(context, producerProvider,
            new SmartsModuleMessage(smartsModuleId, d.getId(), null));
      });

      return null;
    });
  }

  private void post(RequestContext context, MessageProducerProvider producerProvider,
      SmartsModuleMessage message) {
    // A producer is obtained for each message, using the context handed to the lambda rather than
    // the incoming rc.
    TypedMessageProducer<SmartsModuleMessage> producer = producerProvider.producer(SmartsModuleMessage.class, context);
    producer.takeMessage(SmartsModuleMessageGroup.DEFAULT_COLUMN_NAME_QUEUE, message);
  }

  /**
   * Declares SmartsModuleStartMessage as the payload type this consumer receives.
   */
  public Class<SmartsModuleStartMessage> getItemClass() {
    return SmartsModuleStartMessage.class;
  }
}
