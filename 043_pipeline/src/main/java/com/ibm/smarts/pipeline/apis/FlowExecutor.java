/*
 * Runs a batch of flow items concurrently and tracks one aggregate status for the whole batch.
 * execute plans each item with TaskExecutionPlanner, submits the plan to the shared
 * ExecutorService and returns a future that completes once every plan's completion future does.
 * onUpdate stores a plan's new status in statusMap and folds all statuses into one through a
 * bitmask in calculateStatus. Terminal results are forwarded to the IProgressUpdater. cancel acts
 * only on the plans and futures of the latest execute call, because execute clears both
 * collections first.
 */
package com.ibm.smarts.pipeline.apis;

import com.ibm.smarts.pipeline.constants.ExecutionStatus;
import com.ibm.smarts.pipeline.dag.TaskDependencyGraphBuilder;
import com.ibm.smarts.pipeline.internal.ExecutionPlan;
import com.ibm.smarts.pipeline.internal.FlowData;
import com.ibm.smarts.pipeline.internal.TaskExecutionPlanner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

public class FlowExecutor<T extends IContext> {
    private String id;
    private ExecutorService executorService;
    private TaskExecutionPlanner planner;
    /**
     * ConcurrentHashMap, so onUpdate writes and the scan in calculateStatus can overlap without a
     * ConcurrentModificationException.
     */
    Map<ExecutionPlan, ExecutionStatus> statusMap;
    /**
     * Holds each plan's completion future rather than the runAsync future, so the future from
     * execute follows plan completion.
     */
    private List<CompletableFuture> planExecutions = new ArrayList<>();

    /**
     * Each status gets its own bit, so a set of statuses fits in one byte; the highest, 0b100000
     * (32), stays below the byte limit of 127. CANCELLED_BY_ERROR has no mask and sets no bit.
     */
    private static final byte ERROR_MASK = 0b0001;
    private static final byte COMPLETE_MASK = 0b0010;
    private static final byte CANCELLED_MASK = 0b0100;
    private static final byte IN_PROGRESS_MASK = 0b1000;
    private static final byte NOT_STARTED_MASK = 0b10000;
    private static final byte COMPLETE_PENDING_MASK = 0b100000;

    private IProgressUpdater progressUpdater;

    public FlowExecutor(ExecutorService executorService, IProgressUpdater progressUpdater) {
        this.executorService = executorService;
        this.planner = new TaskExecutionPlanner();
        this.statusMap = new ConcurrentHashMap<>();
        this.progressUpdater = progressUpdater;
    }

    public FlowExecutor(ExecutorService executorService, List<ITask> tasks, IProgressUpdater progressUpdater){
        this(executorService, progressUpdater);
        // Builds and validates the task graph into TaskDependencyGraphBuilder's static state; the
        // returned Flow is discarded, and a cycle or a missing root throws from this constructor.
        TaskDependencyGraphBuilder.build(tasks);
    }

    public CompletableFuture<Void> execute(List<FlowData<T>> flowDatas) {

        //If flowDatas has some items, get the id to set the flowExecutor context
        if (!flowDatas.isEmpty()) {
            // With an empty list, id keeps its earlier value (null on a first call), and allOf
            // over zero futures is already complete.
            this.id = flowDatas.get(0).getContext().getBatchId();
        }

        Runnable runnable;

        // Futures and statuses from a previous call are dropped, so the returned future and the
        // batch status only cover the plans of this call.
        planExecutions.clear();
        statusMap.clear();

        //Create the plans and start executing them
        for (FlowData<T> flowData : flowDatas) {

            String atomId = flowData.getContext().getAtomId();
            ExecutionPlan plan = planner.plan(atomId, this, flowData.getTasks(), flowData.getInitialTask(), flowData.getFinalTask());

            // Registered before submission, so calculateStatus counts this plan from the moment it
            // is submitted.
            statusMap.put(plan, ExecutionStatus.NOT_STARTED);
            runnable = () -> plan.execute(executorService, flowData.getContext());
            // The runAsync future is not kept; completion is tracked through
            // plan.getPlanComplete() on the next line.
            CompletableFuture.runAsync(runnable, executorService);
            planExecutions.add(plan.getPlanComplete());

        }

        CompletableFuture[] planExecutionsArray = planExecutions.toArray(new CompletableFuture[0]);
        return CompletableFuture.allOf(planExecutionsArray);
    }

    public void cancel() {
        for (Map.Entry<ExecutionPlan, ExecutionStatus> entry : statusMap.entrySet()) {
            entry.getKey().cancel();
            // COMPLETE, COMPLETE_PENDING and ERROR entries keep their status; setValue on a
            // ConcurrentHashMap entry writes through to the map.
            if (entry.getValue() == ExecutionStatus.NOT_STARTED || entry.getValue() == ExecutionStatus.IN_PROGRESS)
                entry.setValue(ExecutionStatus.CANCELLED);
        }
        
        // A cancelled component makes the allOf future returned by execute complete exceptionally.
        for(Future f: planExecutions){
        	f.cancel(true);
        }
    }

    /**
     * Each call replaces the plan's status and re-evaluates the batch; onFinish runs on every call
     * whose aggregate is COMPLETE, CANCELLED or ERROR, so the updater can receive a terminal
     * status more than once.
     */
    public void onUpdate(ExecutionPlan plan, ExecutionStatus planStatus) {
        if (planStatus == ExecutionStatus.ERROR) {
            plan.handleError();
        }
        statusMap.put(plan, planStatus);

        ExecutionStatus currentStatus = calculateStatus();
        if (currentStatus == ExecutionStatus.COMPLETE || currentStatus == ExecutionStatus.CANCELLED || currentStatus == ExecutionStatus.ERROR) {
            onFinish(currentStatus);
        }
    }

    private void onFinish(ExecutionStatus status) {
        progressUpdater.setBatchProgress(this.id, status);
    }

    /**
     * Order of checks: any IN_PROGRESS, then all COMPLETE, then all NOT_STARTED, then NOT_STARTED
     * mixed with others (IN_PROGRESS), then any CANCELLED, then any COMPLETE_PENDING, else ERROR.
     * Example: {COMPLETE, CANCELLED} gives 0b0110 and so CANCELLED; {COMPLETE, ERROR} gives 0b0011
     * and so ERROR; an empty map gives 0 and so ERROR.
     */
    ExecutionStatus calculateStatus() {

        //Collect the statuses of all plans into a bitmask
        byte interimResult = 0;
        for (ExecutionStatus currentStatus : statusMap.values()) {
            interimResult = addStatusToResult(currentStatus, interimResult);
        }

        if (haveOne(IN_PROGRESS_MASK, interimResult))
            return ExecutionStatus.IN_PROGRESS;
        if (onlyHave(COMPLETE_MASK, interimResult))
            return ExecutionStatus.COMPLETE;
        if (onlyHave(NOT_STARTED_MASK, interimResult))
            return ExecutionStatus.NOT_STARTED;
        if (haveOne(NOT_STARTED_MASK, interimResult))
            return ExecutionStatus.IN_PROGRESS;
        if (haveOne(CANCELLED_MASK, interimResult))
            return ExecutionStatus.CANCELLED;
        if (haveOne(COMPLETE_PENDING_MASK, interimResult))
            return ExecutionStatus.IN_PROGRESS;

        return ExecutionStatus.ERROR;
    }

    /**
     * The compound |= widens to int and casts back to byte; a repeated status leaves the mask
     * unchanged.
     */
    private static byte addStatusToResult(ExecutionStatus currentStatus, byte interimResult) {
        if (currentStatus.equals(ExecutionStatus.COMPLETE))
            interimResult |= COMPLETE_MASK;
        else if (currentStatus.equals(ExecutionStatus.COMPLETE_PENDING))
            interimResult |= COMPLETE_PENDING_MASK;
        else if (currentStatus.equals(ExecutionStatus.ERROR))
            interimResult |= ERROR_MASK;
        else if (currentStatus.equals(ExecutionStatus.CANCELLED)) {
            interimResult |= CANCELLED_MASK;
        } else if (currentStatus.equals(ExecutionStatus.IN_PROGRESS))
            interimResult |= IN_PROGRESS_MASK;
        else if (currentStatus.equals(ExecutionStatus.NOT_STARTED))
            interimResult |= NOT_STARTED_MASK;
        return interimResult;
    }

    private static boolean onlyHave(byte mask, byte result) {
        // True only when the mask's bit is the sole bit set, meaning every plan has that one
        // status.
        return result == mask;
    }

    private static boolean haveOne(byte mask, byte result) {
        // True when the mask's bit is set, whatever other bits are present.
        return (result & mask) == mask;
    }

    public String getId() {
        return id;
    }

    public IProgressUpdater getProgressUpdater() {
        return progressUpdater;
    }
}
