/*
 * Base class for the units of work in a plan. Subclasses supply execute. The plan calls
 * wrappedExecute, which sends IN_PROGRESS and then the final status to the plan, turns a thrown
 * exception into an ERROR status, and returns the status that decides whether successors run.
 * Input and output names let two tasks test their dependency order.
 */
package com.ibm.smarts.pipeline.internal;

import com.ibm.smarts.pipeline.apis.IContext;
import com.ibm.smarts.pipeline.apis.ITask;
import com.ibm.smarts.pipeline.constants.ExecutionStatus;
import com.ibm.smarts.pipeline.progress.TaskStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class Task<T extends IContext> implements ITask {



    protected String id;
    private List<String> inputs;
    private List<String> outputs;
    private static final Logger LOGGER = LoggerFactory.getLogger(Task.class);

    public Task() {
    }

    public Task(final String id) {
        this.id = id;
    }

    public Task(String id, List<String> inputs, List<String> outputs) {
        this.id = id;
        this.inputs = inputs;
        this.outputs = outputs;
    }

    @Override
    public boolean isSuccessorOf(ITask task) {
        for (String input : this.inputs) {
            if (task.getOutputs().contains(input)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isPredecessorOf(ITask task) {
        for (String output : this.outputs) {
            if (task.getInputs().contains(output)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Any status other than ERROR or CANCELLED is reported as COMPLETE. A task returning
     * IN_PROGRESS or NOT_STARTED therefore still releases its successors.
     */
    ExecutionStatus wrappedExecute(T data, final ExecutionPlan<T> parentPlan) {
        sendUpdate(data, parentPlan, ExecutionStatus.IN_PROGRESS);

        TaskStatus taskStatus;
        try {
            taskStatus = execute(data);
        } catch (final Exception e) {
            // The exception message becomes the single error entry. The other two lists are left
            // empty.
            final List<String> errorList = new ArrayList<>(1);
            errorList.add(e.getMessage());
            taskStatus = new TaskStatus(errorList, Collections.EMPTY_LIST, Collections.EMPTY_LIST);
            taskStatus.setStatus(ExecutionStatus.ERROR);
            handleError(e);
        }

        if (taskStatus.getStatus() != ExecutionStatus.ERROR && taskStatus.getStatus() != ExecutionStatus.CANCELLED) {
            taskStatus.setStatus(ExecutionStatus.COMPLETE);
        }
        sendUpdate(data, parentPlan, taskStatus);
        return taskStatus.getStatus();
    }

    @Override
    public List<String> getOutputs() {
        return this.outputs;
    }

    @Override
    public List<String> getInputs() {
        return this.inputs;
    }

    private void sendUpdate(T data, final ExecutionPlan<T> parentPlan, final TaskStatus taskStatus) {
        parentPlan.onUpdate(this.id, taskStatus, data);
    }

    void sendUpdate(T data, final ExecutionPlan<T> parentPlan, final ExecutionStatus status) {
        parentPlan.onUpdate(this.id, status, data);
    }

    public abstract TaskStatus execute(T data) throws Exception;

    public boolean canceled() {
        // Lets execute poll for the interrupt that ExecutionPlan.cancel sends through
        // Future.cancel(true).
        return Thread.currentThread().isInterrupted();
    }

    /**
     * Hook run after execute throws, before the ERROR status is sent. Subclasses may override it.
     */
    public void handleError(final Exception e) {
        LOGGER.error("An error occurred", e);
    }

    @Override
    public String getID() {
        return this.id;
    }

    @Override
    public String toString() {
        return this.id;
    }
}
