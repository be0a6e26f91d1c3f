package com.ibm.smarts.common.pipeline;

import com.ibm.smarts.pipeline.apis.FlowExecutor;
import com.ibm.smarts.pipeline.apis.IProgressUpdater;
import com.ibm.smarts.pipeline.apis.ITask;

import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * SmartsFlowExecutor - FlowExecutor derivative.
 */
public class SmartsFlowExecutor
    extends FlowExecutor<SmartsTaskContext>
{
    /**
     * Constructor for SmartsFlowExecutor
     * 
     * @param executorService executor running the tasks.
     * @param tasks List of tasks to execute.
     * @param progressUpdater progress listener.
     */
    public SmartsFlowExecutor(ExecutorService executorService, List<ITask> tasks, IProgressUpdater progressUpdater)
    {
        // All running, ordering and progress reporting is inherited; this class only fixes the
        // context type to SmartsTaskContext.
        super(executorService, tasks, progressUpdater);
    }
}
