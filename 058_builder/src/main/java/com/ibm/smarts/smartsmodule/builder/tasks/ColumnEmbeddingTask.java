/*
 * Generates column embeddings as a pipeline task that takes CONCEPTS as input and declares
 * EMBEDDING as output, passing the context straight to one ColumnEmbeddingTaskImpl. The single
 * instance is built the first time getInstance is called, and SmartsModuleTask.execute catches and
 * reports its failures.
 */
package com.ibm.smarts.smartsmodule.builder.tasks;

import static com.ibm.smarts.smartsmodule.builder.tasks.TaskInputOutputStrings.CONCEPTS;
import static com.ibm.smarts.smartsmodule.builder.tasks.TaskInputOutputStrings.EMBEDDING;
import static java.util.Arrays.asList;

import com.ibm.smarts.common.pipeline.SmartsTaskContext;
import com.ibm.smarts.pipeline.internal.Task;
import com.ibm.smarts.similarity.classifier.builder.tasks.ColumnEmbeddingTaskImpl;

import java.util.function.Consumer;

/**
 * ColumnEmbeddingTask class that extends Task, processes smartsmodule and generates the column embeddings with
 * context
 * 
 *
 */
public class ColumnEmbeddingTask extends SmartsModuleTask {
    private final ColumnEmbeddingTaskImpl columnEmbeddingTaskImpl = new ColumnEmbeddingTaskImpl();
    private static final String IDENTIFIER = "COLUMN_EMBEDDING_TASK";

    private ColumnEmbeddingTask() {
        // CONCEPTS is the output listed by ClassifyColumnsTask, and EMBEDDING is one of the two
        // inputs PublishingTask lists.
        super(IDENTIFIER, asList(CONCEPTS), asList(EMBEDDING));
    }

    @Override
    protected Consumer<SmartsTaskContext> task() {
        return context -> columnEmbeddingTaskImpl.execute(context);
    }

    private static class SingletonHelper {
        private static final ColumnEmbeddingTask INSTANCE = new ColumnEmbeddingTask();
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
