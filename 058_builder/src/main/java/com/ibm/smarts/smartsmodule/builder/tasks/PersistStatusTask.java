package com.ibm.smarts.smartsmodule.builder.tasks;

import static java.util.Collections.emptyList;

import com.ibm.smarts.common.pipeline.SmartsTaskContext;
import com.ibm.smarts.dds.core.tasks.PersistStatusTaskImpl;
import com.ibm.smarts.pipeline.internal.Task;

import java.util.function.Consumer;

/**
 * PersistStatusTask class that extends Task, processes smartsmodule and persist the status of the process with
 * context
 * 
 * 
 *
 */
public class PersistStatusTask extends SmartsModuleTask {
    private final PersistStatusTaskImpl persistStatusTaskImpl = new PersistStatusTaskImpl();
    private static final String IDENTIFIER = "PERSISTSTATUS_TASK";

    private PersistStatusTask() {
        // Declares neither inputs nor outputs, so the declared names impose no ordering on it
        // relative to other tasks.
        super(IDENTIFIER, emptyList(), emptyList());
    }

    @Override
    protected Consumer<SmartsTaskContext> task() {
        return context -> persistStatusTaskImpl.execute(context);
    }

    /**
     * Holder class initialisation creates the single instance on the first getInstance call.
     */
    private static class SingletonHelper {
        private static final PersistStatusTask INSTANCE = new PersistStatusTask();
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
