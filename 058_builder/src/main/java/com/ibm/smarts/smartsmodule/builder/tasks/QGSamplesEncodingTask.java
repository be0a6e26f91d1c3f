/*
 * Encodes predicted samples for question generation as a pipeline task, reading PREDICTIONS and
 * declaring QG_ENCODING, with the work done by one QGSamplesEncodingTaskImpl. A single instance is
 * created on the first getInstance call, and every failure goes through the catch in
 * SmartsModuleTask.execute.
 */
package com.ibm.smarts.smartsmodule.builder.tasks;

import static com.ibm.smarts.smartsmodule.builder.tasks.TaskInputOutputStrings.PREDICTIONS;
import static com.ibm.smarts.smartsmodule.builder.tasks.TaskInputOutputStrings.QG_ENCODING;
import static java.util.Arrays.asList;

import com.ibm.smarts.common.pipeline.SmartsTaskContext;
import com.ibm.smarts.pipeline.internal.Task;
import com.ibm.smarts.question.generator.builder.tasks.QGSamplesEncodingTaskImpl;

import java.util.function.Consumer;

/**
 * QGSamplesEncodingTask class that extends Task, processes smartsmodule and encodes the QG sample predictions
 * with
 * context
 * 
 *
 */
public class QGSamplesEncodingTask extends SmartsModuleTask {
    private final QGSamplesEncodingTaskImpl qgSamplesEncodingTaskImpl = new QGSamplesEncodingTaskImpl();
    private static final String IDENTIFIER = "QG_SAMPLES_ENCODING_TASK";

    private QGSamplesEncodingTask() {
        // PredictTask lists PREDICTIONS as its output, and QuestionsTask lists QG_ENCODING as its
        // only input.
        super(IDENTIFIER, asList(PREDICTIONS), asList(QG_ENCODING));
    }

    @Override
    protected Consumer<SmartsTaskContext> task() {
        return context -> qgSamplesEncodingTaskImpl.execute(context);
    }

    private static class SingletonHelper {
        private static final QGSamplesEncodingTask INSTANCE = new QGSamplesEncodingTask();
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
