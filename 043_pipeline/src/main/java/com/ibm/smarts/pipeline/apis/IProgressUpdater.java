/*
 * Receives progress at three levels: batch, atomic unit and task. FlowExecutor only calls the
 * batch-level method, and only with terminal statuses.
 */
package com.ibm.smarts.pipeline.apis;

import com.ibm.smarts.pipeline.constants.ExecutionStatus;
import com.ibm.smarts.pipeline.progress.TaskStatus;

public interface IProgressUpdater {

    void setBatchProgress(String batchId, ExecutionStatus status);

    void setAtomicProgress(String batchId, String atomicUuid, ExecutionStatus status);

    void setTaskProgress(String batchId, String atomicId, String taskId, TaskStatus status);

}
