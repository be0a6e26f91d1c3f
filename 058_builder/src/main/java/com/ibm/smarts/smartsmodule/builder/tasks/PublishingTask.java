/*
 * Publishes the built module as a pipeline task that lists EMBEDDING and CONCEPTS as inputs and
 * PUBLISHED as output, passing the context to one PublishingTaskImpl. The instance is created once
 * through a holder class, and SmartsModuleTask.execute logs and reports any failure of the
 * delegate.
 */
package com.ibm.smarts.smartsmodule.builder.tasks;

import static com.ibm.smarts.smartsmodule.builder.tasks.TaskInputOutputStrings.CONCEPTS;
import static com.ibm.smarts.smartsmodule.builder.tasks.TaskInputOutputStrings.EMBEDDING;
import static com.ibm.smarts.smartsmodule.builder.tasks.TaskInputOutputStrings.PUBLISHED;
import static java.util.Arrays.asList;

import com.ibm.smarts.common.pipeline.SmartsTaskContext;
import com.ibm.smarts.dds.core.tasks.PublishingTaskImpl;
import com.ibm.smarts.pipeline.internal.Task;

import java.util.function.Consumer;

/**
 * PublishingTask class that extends Task, processes smartsmodule and publishes for the context.
 * 
 *
 */
public class PublishingTask extends SmartsModuleTask {
    private final PublishingTaskImpl publishingTaskImpl = new PublishingTaskImpl();
    private static final String IDENTIFIER = "PUBLISHING_TASK";

    private PublishingTask() {
        // Both inputs come from other tasks here: CONCEPTS from ClassifyColumnsTask and EMBEDDING
        // from ColumnEmbeddingTask, which itself reads CONCEPTS.
        super(IDENTIFIER, asList(EMBEDDING, CONCEPTS), asList(PUBLISHED));
    }

    @Override
    protected Consumer<SmartsTaskContext> task() {
        return context -> publishingTaskImpl.execute(context);
    }

    private static class SingletonHelper {
        private static final PublishingTask INSTANCE = new PublishingTask();
    }

    /**
     * getInstance method for this task
     * 
     * @return Task&lt;SmartsTaskContext&gt;
     */
    public static Task<SmartsTaskContext> getInstance() {
        return SingletonHelper.INSTANCE;
    }
}
