/*
 * Receives pipeline progress callbacks and writes them onto the SmartsModule stored under the
 * batch id, at three levels: the whole module, the first analysis phase of one dataset, and one
 * task in that phase. Execution statuses become AnalysisStateType values and task statuses become
 * a fresh AnalysisTaskStatus. Each dataset update that leaves the phase not in progress bumps a
 * shared counter, and every publishingBatchSize-th such update passes the batch id to the
 * publisher. Each setter throws InternalException when the module, dataset, phase or task it needs
 * is missing, so the module must be stored before its progress arrives.
 */
package com.ibm.smarts.smartsmodule.builder.internal;

import com.ibm.smarts.core.exceptions.InternalException;
import com.ibm.smarts.pipeline.apis.IProgressUpdater;
import com.ibm.smarts.pipeline.constants.ExecutionStatus;
import com.ibm.smarts.pipeline.progress.TaskStatus;
import com.ibm.smarts.schema.AnalysisStateType;
import com.ibm.smarts.schema.AnalysisTask;
import com.ibm.smarts.schema.AnalysisTaskStatus;
import com.ibm.smarts.schema.DatasetInfo;
import com.ibm.smarts.schema.SmartsModule;
import com.ibm.smarts.smartsmodule.builder.SmartsModuleBuilder;
import com.ibm.smarts.store.api.provider.IModuleStore;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

/**
 * @see IProgressUpdater
 * this implementation updates the moduleStore with progress and periodically triggers the publisher.
 * 
 */
public class ModuleStoreProgressUpdater implements IProgressUpdater {

    private IModuleStore moduleStore;
    private Consumer<String> publisher;
    /**
     * One counter serves every batch this updater sees; the atomic increment keeps concurrent
     * callbacks from losing counts.
     */
    private AtomicInteger counter = new AtomicInteger(0);
    private int publishingBatchSize;

    public ModuleStoreProgressUpdater(IModuleStore moduleStore, Consumer<String> publisher, int publishingBatchSize) {
        this.moduleStore = moduleStore;
        this.publisher = publisher;
        // Sizes of zero or less fall back to 1, so every finish publishes and the modulo below
        // never divides by zero.
        this.publishingBatchSize = publishingBatchSize > 0 ? publishingBatchSize : 1;
    }

    /**
     * Sets only the module-level state; it neither counts nor publishes.
     */
    @Override
    public void setBatchProgress(String batchId, ExecutionStatus executionStatus) {
        SmartsModule smartsModule = this.moduleStore.getById(batchId);

        if (smartsModule == null) {
            throw new InternalException(
                    "SmartsModule with Id: {0} is absent in the module store, while setting batch progress ",
                    new Object[]{batchId});
        }

        smartsModule.setAnalysisState(getAnalysisStateTypeFromExecutionStatus(executionStatus));
    }

    @Override
    public void setAtomicProgress(String batchId, String atomId, ExecutionStatus executionStatus) {
        SmartsModule smartsModule = this.moduleStore.getById(batchId);
        if (smartsModule == null) {
            throw new InternalException(
                    "SmartsModule with Id: {0} is absent in the module store, while setting batch progress ",
                    new Object[]{batchId});
        }

        DatasetInfo datasetInfo = SmartsModuleBuilder.mapDatasetInfo(smartsModule, atomId);
        if (datasetInfo == null) {
            throw new InternalException(
                    "Dataset with Id: {0} is absent in the module store, while setting atomic progress ",
                    new Object[]{atomId});
        }

        if (datasetInfo.getAnalysisPhases().isEmpty()) {
            throw new InternalException(
                    "Analysis Phase for the Dataset with Id : {0} is not available, while setting atomic progress ",
                    new Object[]{atomId});
        }

        // Only the first analysis phase is updated; any later phases are left untouched.
        datasetInfo.getAnalysisPhases().get(0)
                .setAnalysisState(getAnalysisStateTypeFromExecutionStatus(executionStatus));

        // The check runs on the mapped state, so ERROR, CANCELLED and COMPLETE count as finishes
        // while NOT_STARTED does not. A repeated final status for the same dataset counts again.
        if (datasetInfo.getAnalysisPhases().get(0).getAnalysisState() != AnalysisStateType.IN_PROGRESS) {
            int finishes = this.counter.incrementAndGet();

            // With a batch size of 5, the 5th, 10th and 15th finishes publish. Because the counter
            // is shared, the batch published is whichever one produced that finish.
            if (finishes % this.publishingBatchSize == 0) {
                this.publisher.accept(batchId);
            }
        }
    }

    @Override
    public void setTaskProgress(String batchId, String atomId, String taskId, TaskStatus taskStatus) {
        SmartsModule smartsModule = this.moduleStore.getById(batchId);
        if (smartsModule == null) {
            throw new InternalException(
                    "SmartsModule with Id: {0} is absent in the module store, while setting batch progress ",
                    new Object[]{batchId});
        }

        DatasetInfo datasetInfo = SmartsModuleBuilder.mapDatasetInfo(smartsModule, atomId);
        if (datasetInfo == null) {
            throw new InternalException("Dataset with Id: {0} is absent in the module store, while setting task progress ",
                    new Object[]{atomId});
        }
        if (datasetInfo.getAnalysisPhases().isEmpty()) {
            throw new InternalException(
                    "Analysis Phase for the Dataset with Id : {0} is not available, while setting task progress ",
                    new Object[]{atomId});
        }

        // Tasks are searched for only in the phase's completed-tasks list, so a task must already
        // be listed there before its status can be set.
        List<AnalysisTask> analysisTasks = datasetInfo.getAnalysisPhases().get(0).getCompletedTasks();
        if (analysisTasks.isEmpty()) {
            throw new InternalException(
                    "Analysis tasks for the Dataset with Id  : {0} are not available, while setting task progress ",
                    new Object[]{atomId});
        }
        // Task ids match case-insensitively, and the first match wins when several share an id.
        AnalysisTask analysisTask = analysisTasks.stream().filter(t -> t.getId().equalsIgnoreCase(taskId))
                .findFirst().orElse(null);
        if (analysisTask == null) {
            throw new InternalException(
                    "Analysis task with Id  : {0} is not available, while setting task progress ",
                    new Object[]{taskId});
        }

        AnalysisTaskStatus analysisTaskStatus = getAnalysisTaskStatusFromTaskStatus(taskStatus);
        // The task's previous status object is replaced, not merged, so earlier errors and
        // warnings are dropped.
        analysisTask.setStatus(analysisTaskStatus);
    }

    private AnalysisTaskStatus getAnalysisTaskStatusFromTaskStatus(TaskStatus taskStatus) {
        AnalysisTaskStatus analysisTaskStatus = new AnalysisTaskStatus();
        analysisTaskStatus.getErrors().addAll(taskStatus.getErrors());
        analysisTaskStatus.getWarnings().addAll(taskStatus.getWarnings());
        analysisTaskStatus.getDataSourceException().addAll(taskStatus.getDataSourceExceptions());
        // Success is set only for COMPLETE; a null or any other status leaves the flag unset.
        if (taskStatus.getStatus() != null && taskStatus.getStatus().equals(ExecutionStatus.COMPLETE)) {
            analysisTaskStatus.setSuccess(true);
        }
        return analysisTaskStatus;
    }

    private AnalysisStateType getAnalysisStateTypeFromExecutionStatus(ExecutionStatus executionStatus) {
        AnalysisStateType analysisStateType;

        // NOT_STARTED and unknown statuses map to IN_PROGRESS, and both error statuses map to
        // FAILED. A null status makes the switch throw NullPointerException.
        switch (executionStatus) {
        case NOT_STARTED:
            analysisStateType = AnalysisStateType.IN_PROGRESS;
            break;
        case IN_PROGRESS:
            analysisStateType = AnalysisStateType.IN_PROGRESS;
            break;
        case ERROR:
            analysisStateType = AnalysisStateType.FAILED;
            break;
        case CANCELLED_BY_ERROR:
            analysisStateType = AnalysisStateType.FAILED;
            break;
        case CANCELLED:
            analysisStateType = AnalysisStateType.CANCELED;
            break;
        case COMPLETE:
            analysisStateType = AnalysisStateType.DONE;
            break;
        default:
            analysisStateType = AnalysisStateType.IN_PROGRESS;
            break;
        }
        return analysisStateType;
    }

}
