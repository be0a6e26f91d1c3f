/*
 * Publishes the initial state of a module as a pipeline task with no declared inputs and
 * SMART_MODULE_SKELETON as its output, delegating to one InitialPublishingTaskImpl. Like the other
 * tasks here, it is a lazily created single instance, and SmartsModuleTask.execute turns its
 * errors into a TaskStatus.
 */
package com.ibm.smarts.smartsmodule.builder.tasks;

import static com.ibm.smarts.smartsmodule.builder.tasks.TaskInputOutputStrings.SMART_MODULE_SKELETON;
import static java.util.Collections.emptyList;

import com.ibm.smarts.common.pipeline.SmartsTaskContext;
import com.ibm.smarts.dds.core.tasks.InitialPublishingTaskImpl;
import com.ibm.smarts.pipeline.internal.Task;

import java.util.Arrays;
import java.util.function.Consumer;

/**
 * InitialPublishingTask class that extends Task, processes smartsmodule and publishes the initial context
 * 
 *
 */
public class InitialPublishingTask extends SmartsModuleTask {
    private final InitialPublishingTaskImpl initialPublishingTaskImpl = new InitialPublishingTaskImpl();
    private static final String IDENTIFIER = "InitialPublishingTask";

    private InitialPublishingTask() {
        // With an empty input list it depends on no other key, while SamplesTask and
        // TokenizeColumnsTask both list SMART_MODULE_SKELETON as their input.
        super(IDENTIFIER, emptyList(), Arrays.asList(SMART_MODULE_SKELETON));
    }

    @Override
    protected Consumer<SmartsTaskContext> task() {
        return context -> initialPublishingTaskImpl.execute(context);
    }

    private static class SingletonHelper {
        private static final InitialPublishingTask INSTANCE = new InitialPublishingTask();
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
