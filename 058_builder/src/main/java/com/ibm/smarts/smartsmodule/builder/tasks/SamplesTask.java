/*
 * Generates samples as a pipeline task that reads SMART_MODULE_SKELETON and declares SAMPLES, but
 * only when the context carries a dataProvider property. The guard sits inside the returned
 * consumer, so it is checked on each run, and the exception it raises is caught by
 * SmartsModuleTask.execute like any other failure.
 */
package com.ibm.smarts.smartsmodule.builder.tasks;

import static com.ibm.smarts.smartsmodule.builder.tasks.TaskInputOutputStrings.SAMPLES;
import static com.ibm.smarts.smartsmodule.builder.tasks.TaskInputOutputStrings.SMART_MODULE_SKELETON;
import static java.util.Arrays.asList;

import com.ibm.smarts.common.pipeline.SmartsTaskContext;
import com.ibm.smarts.core.exceptions.InternalException;
import com.ibm.smarts.dds.core.tasks.SamplesTaskImpl;
import com.ibm.smarts.pipeline.internal.Task;

import java.util.function.Consumer;

/**
 * SamplesTask class that extends Task, processes smartsmodule and generates the samples supported with context
 * 
 *
 */
public class SamplesTask extends SmartsModuleTask {
    private final SamplesTaskImpl samplesTaskImpl = new SamplesTaskImpl();
    private static final String IDENTIFIER = "SAMPLES_TASK";

    private SamplesTask() {
        super(IDENTIFIER, asList(SMART_MODULE_SKELETON), asList(SAMPLES));
    }

    @Override
    protected Consumer<SmartsTaskContext> task() {
        return context -> {

            // Any non-null value passes, and the property's type is not checked. With no value,
            // SamplesTaskImpl does not run, and the thrown InternalException becomes a returned
            // status that carries its message.
            if (context.getProperty("dataProvider") != null) {
                samplesTaskImpl.execute(context);
            } else {
                throw new InternalException("SamplesTask requires dataProvider set in context");
            }
        };
    }

    private static class SingletonHelper {
        private static final SamplesTask INSTANCE = new SamplesTask();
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
