/*
 * Runs one sub-flow of tasks on an executor. execute runs the optional initial task and then walks
 * the graph from its root, submitting a successor only once its in-degree counter drops to zero.
 * Tasks report IN_PROGRESS and their result through onUpdate, which records each status in
 * statusMap, folds the map into one plan status with bit masks, and forwards it to the progress
 * updater and the FlowExecutor. The first update that yields a finished plan status runs onFinish
 * once, which runs the optional final task and completes planComplete. cancel and handleError
 * rewrite only the entries that are still NOT_STARTED.
 */
package com.ibm.smarts.pipeline.internal;

import com.ibm.smarts.pipeline.apis.FlowExecutor;
import com.ibm.smarts.pipeline.apis.IContext;
import com.ibm.smarts.pipeline.apis.IProgressUpdater;
import com.ibm.smarts.pipeline.constants.ExecutionStatus;
import com.ibm.smarts.pipeline.dag.Flow;
import com.ibm.smarts.pipeline.dag.Node;
import com.ibm.smarts.pipeline.progress.TaskStatus;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExecutionPlan<T extends IContext> {
    private String id;
    private Flow<Task<T>> flow;
    private Task initialTask;
    private Task finalTask;

    private FlowExecutor<T> flowExecutor;
    /**
     * Copy-on-write list, so cancel can iterate it while worker threads keep adding futures.
     */
    private List<Future> runningTasks = new CopyOnWriteArrayList<>();


    /**
     * One entry per task ID. Worker threads read and write it concurrently, and its values are the
     * input to calculateStatus.
     */
    Map<String, ExecutionStatus> statusMap;
    private CompletableFuture planComplete;
    /**
     * Guards onFinish so it runs once, even when two worker threads see a finished status
     * together.
     */
    private final AtomicBoolean finishStarted = new AtomicBoolean(false);


    private static final Logger LOGGER = LoggerFactory.getLogger(Task.class);

    private static final byte ERROR_MASK = 1;
    private static final byte COMPLETE_MASK = 2;
    private static final byte CANCELLED_MASK = 4;
    private static final byte IN_PROGRESS_MASK = 8;
    private static final byte NOT_STARTED_MASK = 16;

    public ExecutionPlan(final String planId, final FlowExecutor<T> flowExecutor, final Flow<Task<T>> flow) {
        this.id = planId;
        this.flowExecutor = flowExecutor;
        this.flow = flow;
        this.statusMap = new ConcurrentHashMap<>(flow.getNodes().size());
        // Nodes with null data get no entry, so they never affect the plan status.
        flow.getNodes().forEach(node -> {
            if (node.getData() != null) {
                this.statusMap.put(node.getData().getID(), ExecutionStatus.NOT_STARTED);
            }
        });
        this.planComplete = new CompletableFuture();
    }

    public ExecutionPlan(final String planId, final FlowExecutor<T> flowExecutor, final Flow<Task<T>> subFlow, final Task initialTask, final Task finalTask) {
        this(planId, flowExecutor, subFlow);
        this.initialTask = initialTask;
        this.finalTask = finalTask;
        // The initial task is tracked so its result counts in calculateStatus. The final task gets
        // an entry only when onFinish runs it.
        if (initialTask != null) {
            this.statusMap.put(initialTask.getID(), ExecutionStatus.NOT_STARTED);
        }
    }


    /**
     * Public method to start the processing of nodes. Starts at the root of the flow.
     *
     * @param executorService
     * @param context
     */
    public void execute(final ExecutorService executorService, T context) {
        // Cleared once per execution, so cancel() sees every future submitted by this execution.
        runningTasks.clear();
        // Runs on the caller's thread before the root is walked. The check below reads the
        // interrupt flag of that same thread.
        onInit(context);
        if (!canceled()) {
            walk(executorService, context, flow.getRoot());
        }
    }

    /**
     * Process current node and queue tasks for all successor nodes just before returning.
     *
     * @param executorService
     * @param context
     * @param node
     */
    private void walk(final ExecutorService executorService, T context, Node<Task<T>> node) {
        final ExecutionStatus currentStatus;

        // A node without a task counts as COMPLETE, so it only passes control on to its
        // successors.
        if (node.getData() == null) {
            currentStatus = ExecutionStatus.COMPLETE;
        } else if (statusMap.get(node.getData().getID()).equals(ExecutionStatus.CANCELLED)) {
            currentStatus = ExecutionStatus.CANCELLED;
        } else {
            currentStatus = node.getData().wrappedExecute(context, this);
        }

        // Only a COMPLETE task releases its successors. After ERROR or CANCELLED, successors keep
        // a non-zero counter and are never submitted.
        if (currentStatus == ExecutionStatus.COMPLETE && node.getSuccessors() != null) {
            for (int i = 0; i < node.getSuccessors().size(); i++) {
                // In worker threads this flag is set by cancel, through Future.cancel(true).
                if (!canceled()) {
                    Node<Task<T>> successor = node.getSuccessors().get(i);
                    // The counter is shared by every predecessor. With in-degree 2, the first
                    // completing predecessor leaves it at 1, and only the second one submits the
                    // walk.
                    if (successor.getInDegree().decrementAndGet() == 0) {
                        java.util.concurrent.Future f = executorService.submit(() -> walk(executorService, context, successor));
                        runningTasks.add(f);
                    }
                }
            }
        }
    }

    /**
     * Marks every still-waiting task CANCELLED_BY_ERROR and reports it. addStatusToResult ignores
     * that status, so these entries drop out of the aggregate and the plan can end as ERROR
     * instead of staying IN_PROGRESS.
     */
    public void handleError() {
        IProgressUpdater updater = flowExecutor.getProgressUpdater();
        for (Map.Entry<String, ExecutionStatus> entry : statusMap.entrySet()) {
            if (entry.getValue() == ExecutionStatus.NOT_STARTED) {
                entry.setValue(ExecutionStatus.CANCELLED_BY_ERROR);
                updater.setTaskProgress(flowExecutor.getId(), id, entry.getKey(), new TaskStatus(ExecutionStatus.CANCELLED_BY_ERROR));
            }
        }
    }

    /**
     * Waiting tasks become CANCELLED, so walk skips them, and running futures are interrupted.
     * Neither step sends a progress update.
     */
    public void cancel() {
        for (Map.Entry<String, ExecutionStatus> entry : statusMap.entrySet()) {
            if (entry.getValue() == ExecutionStatus.NOT_STARTED) {
                entry.setValue(ExecutionStatus.CANCELLED);
            }
        }

        for (Future f : runningTasks) {
            f.cancel(true);
        }
    }

    private boolean canceled() {
        return Thread.currentThread().isInterrupted();
    }

    /**
     * Runs the initial task if one exists for the plan.
     *
     * @param context
     */
    private void onInit(T context) {
        if (initialTask != null) {
            initialTask.wrappedExecute(context, this);
        }
    }

    /**
     * Called when last task has finished execution. May run the final task if one exists for the plan.
     *
     * @param context
     * @param incomingStatus
     */
    private void onFinish(T context, ExecutionStatus incomingStatus) {
        // incomingStatus is always COMPLETE_PENDING, CANCELLED or ERROR, because onUpdate calls
        // this method only after isFinished.
        IProgressUpdater updater = flowExecutor.getProgressUpdater();

        context.setStatus(incomingStatus);

        ExecutionStatus resultingExecutionStatus = ExecutionStatus.NOT_STARTED;
        TaskStatus finalTaskStatus = null;
        ExecutionStatus finalTaskExecutionStatus = ExecutionStatus.NOT_STARTED;


        if (finalTask != null) {
            try {
                // The final task is run directly rather than through wrappedExecute, so it sends
                // no IN_PROGRESS update through onUpdate.
                finalTaskStatus = finalTask.execute(context);
                finalTaskExecutionStatus = finalTaskStatus.getStatus();

                // A clean run lets the final task decide the outcome. A CANCELLED or ERROR plan
                // keeps its status whatever the final task returns.
                if (incomingStatus == ExecutionStatus.COMPLETE_PENDING) {
                    resultingExecutionStatus = finalTaskExecutionStatus;
                } else {
                    resultingExecutionStatus = incomingStatus;
                }

            } catch (Exception e) {
                LOGGER.error(finalTask.getID() + " failed to complete properly", e);
                resultingExecutionStatus = ExecutionStatus.ERROR;
                finalTaskExecutionStatus = ExecutionStatus.ERROR;
            } finally {
                //noinspection ConstantConditions,ConstantConditions
                statusMap.put(finalTask.getID(), finalTaskExecutionStatus);
                updater.setTaskProgress(flowExecutor.getId(), id, finalTask.getID(), finalTaskStatus);
                updater.setAtomicProgress(flowExecutor.getId(), id, resultingExecutionStatus);
                sendUpdate(resultingExecutionStatus);
                context.setStatus(resultingExecutionStatus);
            }
        } else if (incomingStatus == ExecutionStatus.COMPLETE_PENDING) {
            updater.setAtomicProgress(flowExecutor.getId(), id, ExecutionStatus.COMPLETE);
            sendUpdate(ExecutionStatus.COMPLETE);
            context.setStatus(ExecutionStatus.COMPLETE);
        }

        // Reached on every path through this method, so anyone waiting on getPlanComplete is
        // released.
        planComplete.complete(null);
    }

    private static boolean isFinished(ExecutionStatus status) {
        return (status == ExecutionStatus.COMPLETE_PENDING) || (status == ExecutionStatus.CANCELLED) || (status == ExecutionStatus.ERROR);
    }

    public void onUpdate(final String taskId, final TaskStatus taskStatus, T data) {
        IProgressUpdater updater = flowExecutor.getProgressUpdater();

        // An entry already at COMPLETE_PENDING, CANCELLED or ERROR is kept, and the new value is
        // only logged. A missing entry gives null, which is not finished, so it is simply
        // inserted.
        if (isFinished(statusMap.get(taskId))) {
            LOGGER.warn("Attempted to update status from " + statusMap.get(taskId) + " to " + taskStatus.getStatus());
        } else {
            statusMap.put(taskId, taskStatus.getStatus());
        }

        if (taskStatus.getStatus() == ExecutionStatus.ERROR) {
            handleError();
        }

        ExecutionStatus currentStatus = null;
        try {
            updater.setTaskProgress(flowExecutor.getId(), id, taskId, taskStatus);
            // The aggregate is recomputed from the whole map on every update, not adjusted step by
            // step.
            currentStatus = calculateStatus();
            updater.setAtomicProgress(flowExecutor.getId(), id, currentStatus);
        } catch (Throwable th) {
            LOGGER.error(th.getMessage());
            // A failure in the updater or in the calculation is reported as ERROR. Since ERROR
            // counts as finished, this can also trigger onFinish.
            currentStatus = ExecutionStatus.ERROR;
        } finally {
            sendUpdate(currentStatus);
        }

        if (isFinished(currentStatus) && finishStarted.compareAndSet(false, true)) {
            onFinish(data, currentStatus);
        }
    }

    public void onUpdate(final String taskId, final ExecutionStatus taskStatus, T data) {
        onUpdate(taskId, new TaskStatus(taskStatus), data);
    }

    /**
     * Each status sets one bit, so the result depends on which statuses occur, not how many times.
     * For example, COMPLETE plus NOT_STARTED gives 18, which is IN_PROGRESS. COMPLETE, ERROR and
     * CANCELLED_BY_ERROR give 3, which is ERROR. An empty map gives 0, which also falls through to
     * ERROR.
     */
    public ExecutionStatus calculateStatus() {
        byte interimResult = 0;

        for (final ExecutionStatus executionStatus : statusMap.values()) {
            interimResult = addStatusToResult(executionStatus, interimResult);
        }

        // Order matters: any running task wins first. Next come all-complete and all-waiting, then
        // a mix that still has waiting tasks, then cancellation before error.
        if (haveOne(IN_PROGRESS_MASK, interimResult)) {
            return ExecutionStatus.IN_PROGRESS;
        } else if (onlyHave(COMPLETE_MASK, interimResult)) {
            return ExecutionStatus.COMPLETE_PENDING;
        } else if (onlyHave(NOT_STARTED_MASK, interimResult)) {
            return ExecutionStatus.NOT_STARTED;
        } else if (haveOne(NOT_STARTED_MASK, interimResult)) {
            return ExecutionStatus.IN_PROGRESS;
        } else if (haveOne(CANCELLED_MASK, interimResult)) {
            return ExecutionStatus.CANCELLED;
        } else {
            return ExecutionStatus.ERROR;
        }
    }

    /**
     * Statuses not listed here, such as CANCELLED_BY_ERROR, add no bit.
     */
    private static byte addStatusToResult(ExecutionStatus currentStatus, byte interimResult) {
        if (currentStatus.equals(ExecutionStatus.COMPLETE)) {
            interimResult |= COMPLETE_MASK;
        } else if (currentStatus.equals(ExecutionStatus.ERROR)) {
            interimResult |= ERROR_MASK;
        } else if (currentStatus.equals(ExecutionStatus.CANCELLED)) {
            interimResult |= CANCELLED_MASK;
        } else if (currentStatus.equals(ExecutionStatus.IN_PROGRESS)) {
            interimResult |= IN_PROGRESS_MASK;
        } else if (currentStatus.equals(ExecutionStatus.NOT_STARTED)) {
            interimResult |= NOT_STARTED_MASK;
        }
        return interimResult;
    }

    private static boolean onlyHave(byte mask, byte result) {
        // True only when the mask's bit is the sole bit set.
        return result == mask;
    }


    private static boolean haveOne(byte mask, byte result) {
        return (result & mask) == mask;
    }


    private void sendUpdate(ExecutionStatus status) {
        flowExecutor.onUpdate(this, status);
    }


    public String getId() {
        return id;
    }

    public Flow<Task<T>> getFlow() {
        return flow;
    }

    public CompletableFuture getPlanComplete() {
        return planComplete;
    }

    @Override
    public String toString() {
        return flow.toString();
    }
}
