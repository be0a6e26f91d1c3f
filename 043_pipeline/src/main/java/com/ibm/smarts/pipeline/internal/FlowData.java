/*
 * Holds the context, the list of tasks and the optional initial and final tasks for one flow.
 */
package com.ibm.smarts.pipeline.internal;

import com.ibm.smarts.pipeline.apis.IContext;

import java.util.List;

public class FlowData<T extends IContext> {
    T context;
    List<Task> tasks;
    Task initialTask;
    Task finalTask;

    public FlowData(T context, List<Task<T>> tasks) {
        this.context = context;
        // The raw cast lets the typed task list be stored as a plain List<Task>.
        this.tasks = (List) tasks;
    }

    public FlowData(T context, List<Task<T>> tasks, Task initialTask, Task finalTask) {
        this(context, tasks);
        this.initialTask = initialTask;
        this.finalTask = finalTask;
    }

    public Task getInitialTask() {
        return initialTask;
    }

    public Task getFinalTask() {
        return finalTask;
    }

    public T getContext() {
        return context;
    }

    public List<Task> getTasks() {
        return tasks;
    }
}
