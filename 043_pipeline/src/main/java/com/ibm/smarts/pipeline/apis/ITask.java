/*
 * Describes a task by its id, its input and output names, and its ordering relative to another
 * task.
 */
package com.ibm.smarts.pipeline.apis;

import java.util.List;

public interface ITask {
    String getID();

    boolean isPredecessorOf(ITask t);

    boolean isSuccessorOf(ITask t);

    List<String> getOutputs();

    List<String> getInputs();
}
