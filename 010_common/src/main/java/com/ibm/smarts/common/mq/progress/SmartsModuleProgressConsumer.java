/*
 * Consumes module messages, records the status of each message in the stored progress of one task,
 * and announces completion. For each message it picks a progress key by task scope and applies the
 * status through SmartsModuleProgressUtil. It then checks whether the task and the whole module
 * are done, posting on the task-done and module-done queues and removing stored state when the
 * module finishes.
 */
package com.ibm.smarts.common.mq.progress;

import com.ibm.smarts.common.mq.SmartsModuleMessageGroup;
import com.ibm.smarts.common.mq.SmartsModuleTask;
import com.ibm.smarts.common.mq.message.SmartsModuleDoneMessage;
import com.ibm.smarts.common.mq.message.SmartsModuleMessage;
import com.ibm.smarts.common.mq.message.SmartsModuleTaskDoneMessage;
import com.ibm.smarts.core.api.Handlers;
import com.ibm.smarts.core.mq.MessageProducerProvider;
import com.ibm.smarts.core.mq.TypedMessageConsumer;
import com.ibm.smarts.core.mq.TypedMessageProducer;
import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.store.api.provider.IStoreProvider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SmartsModuleProgressConsumer implements TypedMessageConsumer<SmartsModuleMessage>, Handlers {

    private static final Logger LOGGER = LoggerFactory.getLogger(SmartsModuleProgressConsumer.class);

    private final IStoreProvider storeProvider;
    /**
     * One consumer serves one task; its scope and id decide the progress key and which task
     * progress is checked.
     */
    private final SmartsModuleTask task;

    public SmartsModuleProgressConsumer(IStoreProvider storeProvider, SmartsModuleTask task) {
        this.storeProvider = storeProvider;
        this.task = task;
    }

    public Class<SmartsModuleMessage> getItemClass() {
        return SmartsModuleMessage.class;
    }

    @Override
    public void receiveMessage(RequestContext rc, MessageProducerProvider producerProvider, SmartsModuleMessage message) {

        // The body runs through handle, and postIfDone receives the context that handle supplies
        // rather than rc.
        handle(rc, context -> {

            String smartsModuleId = message.getSmartsModuleId();
            // Module-scoped tasks key progress by module id; any other scope keys it by dataset
            // id.
            String progressKey = task.scope == SmartsModuleTask.Scope.MODULE ?
                    message.getSmartsModuleId() : message.getDatasetId();

            SmartsModuleProgress progress = SmartsModuleProgressUtil.applyProgress(
                    storeProvider, task, smartsModuleId, progressKey, message.getStatus()
            );

            // Completion is judged on the progress that applyProgress returns.
            postIfDone(context, progress, smartsModuleId, producerProvider);

            return null;
        });
    }

    // if the task is done, sends a message on the task done queue;
    // if the whole module is done, sends a message on the module done queue and removes its progress and module

    private void postIfDone(RequestContext rc, SmartsModuleProgress progress,
                            String smartsModuleId, MessageProducerProvider producerProvider) {


        {
            // The braces scope doneMessage and producer so that the module-level check below can
            // reuse those names. The task-done message is sent on every call that finds the task
            // done, not only the first.
            SmartsModuleTaskProgress taskProgress = progress.getTaskProgress(task.id);
            if (taskProgress.isDone()) {
                LOGGER.info("Smarts Module task done: " + task.id + ", " + smartsModuleId);
                SmartsModuleTaskDoneMessage doneMessage = new SmartsModuleTaskDoneMessage(
                        task.id, smartsModuleId, taskProgress
                );
                TypedMessageProducer<SmartsModuleTaskDoneMessage> producer = producerProvider.producer(SmartsModuleTaskDoneMessage.class);
                producer.takeMessage(SmartsModuleMessageGroup.DEFAULT_SMARTS_MODULE_TASK_DONE_QUEUE, doneMessage);
            }
        }

        if (progress.isDone()) {
            LOGGER.info("Smarts Module done: " + smartsModuleId);
            SmartsModuleDoneMessage doneMessage = new SmartsModuleDoneMessage(smartsModuleId, progress);
            TypedMessageProducer<SmartsModuleDoneMessage> producer = producerProvider.producer(SmartsModuleDoneMessage.class);
            producer.takeMessage(SmartsModuleMessageGroup.DEFAULT_SMARTS_MODULE_DONE_QUEUE, doneMessage);
            // The module-done message is built and sent before the stored progress and module are
            // deleted.
            SmartsModuleProgressUtil.deleteProgress(storeProvider, smartsModuleId);
            storeProvider.getModuleStore(rc).deleteById(smartsModuleId);
        }
    }
}
