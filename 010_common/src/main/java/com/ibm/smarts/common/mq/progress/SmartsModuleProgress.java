/*
 * Tracks completion of a module's tasks. The task list is fixed at construction, and the progress
 * of each task is stored by task id in a map. Completion is judged by comparing the two, and
 * completedTasks(key) reads the status of each task for one progress key.
 */
package com.ibm.smarts.common.mq.progress;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ibm.smarts.common.mq.SmartsModuleTask;
import com.ibm.smarts.common.mq.message.SmartsModuleStatus;
import com.ibm.smarts.schema.SmartsModule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SmartsModuleProgress {

    public final List<SmartsModuleTask> tasks;
    /**
     * Keyed by task id; add replaces any earlier entry for the same id.
     */
    public final Map<String, SmartsModuleTaskProgress> progress;

    /**
     * Set only through the setter; neither constructor fills it.
     */
    private SmartsModule completedSmartsModule;

    @JsonCreator
    public SmartsModuleProgress(@JsonProperty("tasks") List<SmartsModuleTask> tasks,
                                @JsonProperty("progress") Map<String, SmartsModuleTaskProgress> progress) {
        this.tasks = tasks;
        this.progress = progress;
    }

    /**
     * Starts with an empty mutable map so that add can put entries.
     */
    public SmartsModuleProgress(List<SmartsModuleTask> tasks) {
        this(tasks, new HashMap<>());
    }

    public void add(SmartsModuleTaskProgress taskProgress) {
        progress.put(taskProgress.taskId, taskProgress);
    }

    public void addAll(List<SmartsModuleTaskProgress> taskProgressList) {
        taskProgressList.forEach(this::add);
    }

    public SmartsModuleTaskProgress getTaskProgress(String taskId) {
        return progress.get(taskId);
    }

    /**
     * JsonIgnore keeps this derived value from being written as a done property.
     */
    @JsonIgnore
    public boolean isDone() {
        return incompleteTasks().isEmpty();
    }

    /**
     * A task counts as incomplete when it has no progress entry or its entry is not done; null
     * tasks give an empty list, so isDone is then true.
     */
    public List<SmartsModuleTask> incompleteTasks() {
        List<SmartsModuleTask> result = new ArrayList<>();
        if (tasks != null) {
            for (SmartsModuleTask task : tasks) {
                SmartsModuleTaskProgress taskProgress = progress.get(task.id);
                if (taskProgress == null || !taskProgress.isDone()) {
                    result.add(task);
                }
            }
        }
        return result;
    }

    public List<SmartsModuleTask> completedTasks() {
        List<SmartsModuleTask> result = new ArrayList<>();
        for (SmartsModuleTask task : tasks) {
            SmartsModuleTaskProgress taskProgress = progress.get(task.id);
            if (taskProgress != null && taskProgress.isDone()) {
                result.add(task);
            }
        }
        return result;
    }

    /**
     * Tasks with no progress at all get a failed status with empty lists, while tasks whose
     * progress has no status for key are left out, so the map can be smaller than the task list.
     */
    public Map<SmartsModuleTask, SmartsModuleStatus> completedTasks(String key) {
        Map<SmartsModuleTask, SmartsModuleStatus> result = new HashMap<>();
        for (SmartsModuleTask task : tasks) {
            SmartsModuleTaskProgress taskProgress = progress.get(task.id);
            if (taskProgress == null) {
                result.put(task, new SmartsModuleStatus(false, new ArrayList<>(), new ArrayList<>(),new ArrayList<>() ));
            } else {
                SmartsModuleStatus status = taskProgress.getStatus(key);
                if (status != null) {
                    result.put(task, status);
                }
            }
        }
        return result;
    }

    public void setCompletedSmartsModule(SmartsModule completedSmartsModule) {
        this.completedSmartsModule = completedSmartsModule;
    }

    public SmartsModule getCompletedSmartsModule() {
        return completedSmartsModule;
    }
}
