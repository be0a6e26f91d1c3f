/*
 * Runs prediction over samples as a pipeline task, taking SAMPLES and declaring PREDICTIONS, with
 * the work done by one PredictTaskImpl. getInstance returns a single instance built on first use,
 * and SmartsModuleTask.execute converts any failure into a status.
 */
package com.ibm.smarts.smartsmodule.builder.tasks;

import static com.ibm.smarts.smartsmodule.builder.tasks.TaskInputOutputStrings.PREDICTIONS;
import static com.ibm.smarts.smartsmodule.builder.tasks.TaskInputOutputStrings.SAMPLES;
import static java.util.Arrays.asList;

import com.ibm.smarts.common.pipeline.SmartsTaskContext;
import com.ibm.smarts.dds.core.tasks.PredictTaskImpl;
import com.ibm.smarts.pipeline.internal.Task;

import java.util.function.Consumer;

/**
 * PredictTask class that extends Task, processes smartsmodule and predicts the process with context
 * 
 *
 */
public class PredictTask extends SmartsModuleTask {
    private final PredictTaskImpl predictTaskImpl = new PredictTaskImpl();
    private static final String IDENTIFIER = "PREDICT_TASK";

    private PredictTask() {
        // SAMPLES is the output listed by SamplesTask; ClassifyColumnsTask and
        // QGSamplesEncodingTask both list PREDICTIONS as an input.
        super(IDENTIFIER, asList(SAMPLES), asList(PREDICTIONS));
    }

    @Override
    protected Consumer<SmartsTaskContext> task() {
        return context -> predictTaskImpl.execute(context);
    }

    private static class SingletonHelper {
        private static final PredictTask INSTANCE = new PredictTask();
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
