/*
 * Runs column classification as a pipeline task. It declares PREDICTIONS and TOKENS as inputs and
 * CONCEPTS as its output, and hands the context to a single ClassifyColumnsTaskImpl held by one
 * lazily built instance. SmartsModuleTask.execute wraps that call and turns any throwable into a
 * status.
 */
package com.ibm.smarts.smartsmodule.builder.tasks;

import static com.ibm.smarts.smartsmodule.builder.tasks.TaskInputOutputStrings.CONCEPTS;
import static com.ibm.smarts.smartsmodule.builder.tasks.TaskInputOutputStrings.PREDICTIONS;
import static com.ibm.smarts.smartsmodule.builder.tasks.TaskInputOutputStrings.TOKENS;
import static java.util.Arrays.asList;

import com.ibm.smarts.common.pipeline.SmartsTaskContext;
import com.ibm.smarts.internal.ontology.api.function.ClassifyColumnsTaskImpl;
import com.ibm.smarts.pipeline.internal.Task;

import java.util.function.Consumer;

/**
 * ClassifyColumnsTask class that extends Task, processes smartsmodule and determines the predicted concepts
 * supported with
 * context
 * 
 *
 */
public class ClassifyColumnsTask extends SmartsModuleTask {
    private final ClassifyColumnsTaskImpl classifyColumnTaskImpl = new ClassifyColumnsTaskImpl();
    private static final String IDENTIFIER = "CLASSIFY_TASK";

    private ClassifyColumnsTask() {
        // PREDICTIONS is the output listed by PredictTask and TOKENS the one listed by
        // TokenizeColumnsTask; ColumnEmbeddingTask and PublishingTask both list CONCEPTS as an
        // input.
        super(IDENTIFIER, asList(PREDICTIONS, TOKENS), asList(CONCEPTS));
    }

    @Override
    protected Consumer<SmartsTaskContext> task() {
        return context -> classifyColumnTaskImpl.execute(context);
    }

    private static class SingletonHelper {
        private static final ClassifyColumnsTask INSTANCE = new ClassifyColumnsTask();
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
