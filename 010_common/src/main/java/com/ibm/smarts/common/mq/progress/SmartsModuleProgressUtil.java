/*
 * Tracks how far each task of a smarts module analysis has got, using one multi-record store entry
 * per module whose id is built from PROGRESS_TYPE and the module id, and records cancellation on
 * the module itself. createProgressRecord must run first: it seeds one JSON entry per task holding
 * that task's expected status count. applyProgress then rewrites the calling task's entry inside a
 * store apply, and getSmartsModuleProgress reads the entries back, skipping hidden tasks. A second
 * getSmartsModuleProgress rebuilds progress from the analysis phases already saved on a module,
 * and the cancel helpers set or read the module's cancel option.
 */
package com.ibm.smarts.common.mq.progress;

import com.ibm.smarts.common.mq.SmartsModuleMessageGroup;
import com.ibm.smarts.common.mq.SmartsModuleTask;
import com.ibm.smarts.common.mq.message.SmartsModuleStatus;
import com.ibm.smarts.core.mq.ExchangeId;
import com.ibm.smarts.core.mq.MessageQueueingSystem;
import com.ibm.smarts.core.mq.QueueId;
import com.ibm.smarts.core.util.JsonParserHelper;
import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.schema.AnalysisPhase;
import com.ibm.smarts.schema.AnalysisStateType;
import com.ibm.smarts.schema.AnalysisTask;
import com.ibm.smarts.schema.AnalysisTaskStatus;
import com.ibm.smarts.schema.CancelOption;
import com.ibm.smarts.schema.DatasetInfo;
import com.ibm.smarts.schema.SmartsModule;
import com.ibm.smarts.schema.util.AnalysisPhaseUtil;
import com.ibm.smarts.store.api.exceptions.RecordNotFoundException;
import com.ibm.smarts.store.api.multirec.MRTRecord;
import com.ibm.smarts.store.api.multirec.MultiRecordTrigger;
import com.ibm.smarts.store.api.provider.IInMemoryModuleStore;
import com.ibm.smarts.store.api.provider.IMRTStore;
import com.ibm.smarts.store.api.provider.IModuleStore;
import com.ibm.smarts.store.api.provider.IStoreProvider;
import com.ibm.smarts.store.api.query.IRecord;
import com.ibm.smarts.store.api.query.StoreStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SmartsModuleProgressUtil {
    private static final Logger LOGGER = LoggerFactory.getLogger(SmartsModuleProgressUtil.class);

    // multi-record trigger type for progress tracking records
    public static final String PROGRESS_TYPE = "smarts.module.task.progress";

    /**
     * Private so the class is used only through its static methods.
     */
    private SmartsModuleProgressUtil() {
    }

    /**
     * Empties each dataset's bivariate statistics list and returns the very object it was given,
     * not a copy; the module-based getSmartsModuleProgress calls it before attaching a finished
     * module to its progress.
     */
    public static SmartsModule stripPrivateSmartsModuleFields(SmartsModule smarts) {
        smarts.getDatasets().stream().forEach(dataset ->
            dataset.getBivariateStatistics().clear()
        );
        return smarts;
    }

    /**
     * Initialize progress tracking for given task
     *
     * @param storeProvider - store provider
     * @param messageSystem - message infrastructure
     * @param task          - task for progress tracking
     */
    public static void trackProgressForTask(IStoreProvider storeProvider,
                                            MessageQueueingSystem messageSystem,
                                            SmartsModuleTask task) {
        // One consumer instance serves every queue of the task, and each queue id pairs an
        // outgoing exchange with the task id; a task with no outgoing exchanges gets no consumer.
        SmartsModuleProgressConsumer progressConsumer = new SmartsModuleProgressConsumer(storeProvider, task);
        for (String exchangeName : task.outgoingExchanges) {
            messageSystem.setConsumer(new QueueId(new ExchangeId(exchangeName), task.id), progressConsumer);
        }
    }

    /**
     * Helper to delete all progress records for an smartsmodule
     *
     * @param storeProvider  - store provider
     * @param smartsModuleId - smartsmodule id to delete
     * @return flag if successful
     */
    public static boolean deleteProgress(IStoreProvider storeProvider, String smartsModuleId) {
        // Every method here derives the record id from PROGRESS_TYPE and the module id in the same
        // way, so they all address the same record.
        String progressRecordId = MultiRecordTrigger.getRecordId(PROGRESS_TYPE, smartsModuleId);
        IMRTStore store = storeProvider.getMRTStore();
        // Deleting the single record drops the progress of every task of the module at once; a
        // failure is logged and returned as false rather than thrown.
        StoreStatus status = store.deleteById(progressRecordId);
        if (!status.isSuccess()) {
            LOGGER.error("failed to delete progress record for \"" + smartsModuleId + "\"");
        }
        return status.isSuccess();
    }

    /**
     * add a status to the smartsmodule progress record
     *
     * @param storeProvider  - store provider
     * @param task           - smartsmodule task with status
     * @param smartsModuleId - smartsmodule id
     * @param progressKey    - map key (usually dataset id)
     * @param status         - status to insert in progress record
     * @return current progress instance
     */
    public static SmartsModuleProgress applyProgress(IStoreProvider storeProvider, SmartsModuleTask task,
                                                     String smartsModuleId, String progressKey,
                                                     SmartsModuleStatus status) {
        List<SmartsModuleTask> tasks = SmartsModuleMessageGroup.getSmartsModuleTasks(storeProvider);
        // The task list is read fresh on each call, and result is created outside the apply
        // function so the entries read inside it are what the caller gets back.
        SmartsModuleProgress result = new SmartsModuleProgress(tasks);
        String progressRecordId = MultiRecordTrigger.getRecordId(PROGRESS_TYPE, smartsModuleId);
        IMRTStore store = storeProvider.getMRTStore();
        store.apply(progressRecordId, progressRecord -> {
            // Cleared first so that result holds only the entries read during this invocation of
            // the function.
            result.progress.clear();
            SmartsModuleTaskProgress taskProgress = null;
            // remove task's record and convert the rest to output progress
            Iterator<String> recordIterator = progressRecord.records.iterator();
            while (recordIterator.hasNext()) {
                String json = recordIterator.next();
                SmartsModuleTaskProgress rec = JsonParserHelper.fromJson(json, SmartsModuleTaskProgress.class);
                // Every parsed entry, the task's own included, is passed to result.add; the
                // matching entry is also taken out of the list so that it can be re-added in
                // serialized form below.
                if (rec.taskId.equals(task.id)) {
                    taskProgress = rec;
                    recordIterator.remove();
                }
                result.add(rec);
            }
            // add new status to task's record and re-insert
            if (taskProgress != null) {
                // addStatus puts by key, so a repeated status for the same progressKey replaces
                // the earlier one instead of counting twice toward isDone.
                taskProgress.addStatus(progressKey, status);
                String progressJson = JsonParserHelper.toJson(taskProgress);
                // The updated entry goes to the end of the list, so entry order shifts with each
                // update; the readers in this file match entries by taskId, not by position.
                progressRecord.records.add(progressJson);
                LOGGER.trace("updating progress record for (" + smartsModuleId + ", " +
                        progressKey + ") to " + progressJson);
            } else {
                // With no entry for this task, the list goes back to the store without the new
                // status, and only this error records the problem.
                LOGGER.error("missing progress record for \"" + smartsModuleId + "\"," + task.id + ": ");
            }
            return progressRecord;
        });
        // Unlike the id-based getSmartsModuleProgress, this result is built from all tasks, hidden
        // ones included.
        return result;
    }

    /**
     * create initial empty progress record for given smartsmodule. This must be invoked before any smartsmodule tasks
     * are kicked off.
     *
     * @param storeProvider  - store provider
     * @param smartsModuleId - smartsmodule id
     * @param datasetCount   - number of datasets in smartsmodule (for progress tracking)
     * @return flag if successful
     */
    public static boolean createProgressRecord(IStoreProvider storeProvider, String smartsModuleId,
                                               int datasetCount) {
        String progressRecordId = MultiRecordTrigger.getRecordId(PROGRESS_TYPE, smartsModuleId);
        IMRTStore store = storeProvider.getMRTStore();
        MRTRecord progressRecord = new MRTRecord();
        // Type and key hold the same two values the record id is built from.
        progressRecord.type = PROGRESS_TYPE;
        progressRecord.key = smartsModuleId;
        progressRecord.records = new ArrayList<>();

        // create progress record for each task
        List<SmartsModuleTask> tasks = SmartsModuleMessageGroup.getSmartsModuleTasks(storeProvider);
        tasks.forEach(task -> {
            SmartsModuleTaskProgress taskProgress = new SmartsModuleTaskProgress(
                    task.id, smartsModuleId, task.getOutgoingMessageCount(datasetCount));
            String progressJson = JsonParserHelper.toJson(taskProgress);
            progressRecord.records.add(progressJson);
            LOGGER.trace("creating progress record for \"" + smartsModuleId + "\"," + task.id + ": " + progressJson);
        });
        // A store failure is logged and returned as false, so the caller must check the flag
        // before starting tasks.
        StoreStatus status = store.store(IRecord.create(progressRecord, progressRecordId));
        if (!status.isSuccess()) {
            LOGGER.error("failed to store progress records for \"" + smartsModuleId + "\"");
        }
        return status.isSuccess();
    }

    /**
     * useful to see details on incomplete tasks
     *
     * @param storeProvider  - store provider
     * @param smartsModuleId - smartsmodule of interest
     * @return progress instance for display
     */
    public static SmartsModuleProgress getSmartsModuleProgress(IStoreProvider storeProvider, String smartsModuleId) {
        String progressRecordId = MultiRecordTrigger.getRecordId(PROGRESS_TYPE, smartsModuleId);
        IMRTStore store = storeProvider.getMRTStore();
        MRTRecord record = store.getById(progressRecordId);
        // With no record, for example after deleteProgress, null is returned;
        // getInitialAnalysisPhaseProgress checks for it.
        if (record != null) {
            List<SmartsModuleTask> tasks = SmartsModuleMessageGroup.getSmartsModuleTasks(storeProvider)
                    .stream().filter(task -> !task.hiddenTask).collect(Collectors.toList());
            SmartsModuleProgress result = new SmartsModuleProgress(tasks);
            // taskIds holds only the non-hidden tasks, so entries of hidden tasks, and entries
            // whose task id is no longer in the task list, are dropped from the result.
            Set<String> taskIds = tasks.stream().map(task -> task.id).collect(Collectors.toSet());

            record.records.forEach(json -> {
                SmartsModuleTaskProgress rec = JsonParserHelper.fromJson(json, SmartsModuleTaskProgress.class);
                if (taskIds.contains(rec.taskId)) {
                    result.add(rec);
                }
            });
            return result;
        }
        return null;
    }

    /**
     * Builds a new phase for the given state and, when a progress record exists, adds one
     * AnalysisTask to its completed tasks for each entry of the map that progress.completedTasks
     * returns for datasetId; without a record, the phase keeps only its initial contents.
     */
    public static AnalysisPhase getInitialAnalysisPhaseProgress(IStoreProvider storeProvider, String smartsModuleId,
                                                                String datasetId, AnalysisStateType analysisState) {
        SmartsModuleProgress progress = getSmartsModuleProgress(storeProvider, smartsModuleId);
        AnalysisPhase phase = AnalysisPhaseUtil.createInitialAnalysisPhase(analysisState);

        if (progress != null) {
            List<AnalysisTask> completedTasks = phase.getCompletedTasks();
            Map<SmartsModuleTask, SmartsModuleStatus> taskProgress = progress.completedTasks(datasetId);
            taskProgress.entrySet().forEach(entry -> {
                SmartsModuleTask task = entry.getKey();
                SmartsModuleStatus status = entry.getValue();
                AnalysisTask analysisTask = new AnalysisTask();
                analysisTask.setId(task.id);
                analysisTask.setName(task.name);
                analysisTask.setDescription(task.description);

                AnalysisTaskStatus analysisStatus = new AnalysisTaskStatus();
                analysisStatus.setSuccess(status.isSuccess());

                List<String> errors = status.getErrors();
                // Each list is copied only when it is non-null and non-empty, so a null list from
                // the status never reaches addAll.
                if (errors != null && !errors.isEmpty()) {
                    analysisStatus.getErrors().addAll(errors);
                }

                List<String> warnings = status.getWarnings();
                if (warnings != null && !warnings.isEmpty()) {
                    analysisStatus.getWarnings().addAll(warnings);
                }

                List<String> dataSourceExceptions = status.getDataSourceException();
                if (dataSourceExceptions != null && !dataSourceExceptions.isEmpty()) {
                    analysisStatus.getDataSourceException().addAll(dataSourceExceptions);
                }

                analysisTask.setStatus(analysisStatus);

                completedTasks.add(analysisTask);
            });
        }

        return phase;
    }

    /**
     * initialize progress for already-analyzed smartsmodule
     *
     * @param storeProvider  - store provider
     * @param smartsModule   - smartsmodule context
     * @return progress instance
     */
    public static SmartsModuleProgress getSmartsModuleProgress(IStoreProvider storeProvider,
                                                               SmartsModule smartsModule) {
        // Works in the opposite direction to getInitialAnalysisPhaseProgress, turning the
        // completed tasks saved on each dataset's phase back into per-task progress keyed by
        // dataset id.
        List<DatasetInfo> datasets = smartsModule.getDatasets();
        Map<String, SmartsModuleTaskProgress> taskProgressMap = new HashMap<>();
        Map<String, SmartsModuleTask> tasksMap = new HashMap<>();
        List<SmartsModuleTask> tasks = SmartsModuleMessageGroup.getSmartsModuleTasks(storeProvider);
        List<SmartsModuleTask> trackedTasks = new ArrayList<>();
        for (SmartsModuleTask task : tasks) {
            tasksMap.put(task.id, task);
        }
        for (int i = 0; i < datasets.size(); i++) {
            DatasetInfo dataset = datasets.get(i);
            List<AnalysisPhase> phases = dataset.getAnalysisPhases();
            if (!phases.isEmpty()) {
                // Only the first phase of each dataset is read, and a dataset with no phases adds
                // nothing.
                AnalysisPhase phase = phases.get(0);
                for (AnalysisTask analysisTask : phase.getCompletedTasks()) {
                    SmartsModuleTask moduleTask = tasksMap.get(analysisTask.getId());
                    // Completed tasks whose id is not in the current task list are skipped.
                    if (moduleTask != null) {
                        final SmartsModuleStatus status;
                        // A failed task keeps its errors, warnings and data source exceptions,
                        // while a successful one is rebuilt with null lists, so any warnings saved
                        // on a successful task are not carried over.
                        if (!analysisTask.getStatus().isSuccess()) {
                            status = new SmartsModuleStatus(false,
                                    analysisTask.getStatus().getErrors(),
                                    analysisTask.getStatus().getWarnings(),
                                    analysisTask.getStatus().getDataSourceException());
                        } else {
                            status = new SmartsModuleStatus(true, null, null, null);
                        }
                        SmartsModuleTaskProgress taskProgress = taskProgressMap.get(moduleTask.id);
                        // The entry is created on a task's first completed result, so trackedTasks
                        // holds only tasks found in at least one dataset, in order of first
                        // appearance. The expected count uses datasets.size(), just as
                        // createProgressRecord uses datasetCount.
                        if (taskProgress == null) {
                            taskProgress = new SmartsModuleTaskProgress(moduleTask.id, smartsModule.getId(),
                                    moduleTask.getOutgoingMessageCount(datasets.size()));
                            taskProgressMap.put(moduleTask.id, taskProgress);
                            // include in reported progress if tracked by analysis
                            trackedTasks.add(moduleTask);
                        }
                        // For example, with two datasets and a task whose outgoing count is 2,
                        // completing in both gives two keys, and the entry is done.
                        taskProgress.addStatus(dataset.getId(), status);
                    }
                }
            }
        }
        SmartsModuleProgress progress = new SmartsModuleProgress(trackedTasks, taskProgressMap);
        // The finished module is attached, with its bivariate statistics emptied, only when the
        // rebuilt progress reports done.
        if (progress.isDone()) {
            progress.setCompletedSmartsModule(stripPrivateSmartsModuleFields(smartsModule));
        }
        return progress;
    }

    /**
     * Sets the module's cancel option inside an in-memory store apply. A failed store status
     * yields success false with a message, but a missing module yields null instead of a
     * SmartsModuleCancel, so callers must tell null apart from an unsuccessful result.
     */
    public static SmartsModuleCancel cancelSmartsModule(RequestContext context, IStoreProvider storeProvider,
                                                        String smartsModuleId, CancelOption cancelOption) {
        boolean success = false;
        String errorMessage = "";

        try {
            IInMemoryModuleStore store = storeProvider.getModuleStore(context);
            StoreStatus status = store.apply(smartsModuleId, smartsModule -> {
                smartsModule.setCancelOption(cancelOption);
                return smartsModule;
            });

            success = status.isSuccess();
            if (!success) {
                errorMessage = "Error cancelling smarts module " + smartsModuleId;
            }
        } catch (RecordNotFoundException e) {
            LOGGER.error("Error cancelling smarts module " + smartsModuleId, e);
            return null;
        }

        return new SmartsModuleCancel(success, errorMessage);
    }

    public static CancelOption getCancelOption(RequestContext context, IStoreProvider storeProvider,
                                               String smartsModuleId) {
        IModuleStore store = storeProvider.getModuleStore(context);
        SmartsModule smartsModule = store.getById(smartsModuleId);
        // Null is returned both when the module is missing and when it has no cancel option.
        if (smartsModule != null) {
            return smartsModule.getCancelOption();
        }

        return null;
    }

    public static boolean isCancelled(RequestContext context, IStoreProvider storeProvider,
                                      String smartsModuleId) {
        CancelOption cancelOption = getCancelOption(context, storeProvider, smartsModuleId);
        // Any non-null cancel option counts as cancelled, whatever its value, while a missing
        // module reads as not cancelled.
        return cancelOption != null;
    }
}
