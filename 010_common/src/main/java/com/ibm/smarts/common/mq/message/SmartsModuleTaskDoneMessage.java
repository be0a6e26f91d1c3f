/*
 * Jackson-readable notice that one task of a module has finished, carrying the task id, the module
 * id and that task's progress; the progress consumer sends it on the task-done queue.
 */
package com.ibm.smarts.common.mq.message;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ibm.smarts.common.mq.progress.SmartsModuleTaskProgress;

public class SmartsModuleTaskDoneMessage {

    public final String taskId;
    public final String smartsModuleId;
    public final SmartsModuleTaskProgress status;

    @JsonCreator
    public SmartsModuleTaskDoneMessage(@JsonProperty("taskId") String taskId,
                                       @JsonProperty("smartsModuleId") String smartsModuleId,
                                       @JsonProperty("status") SmartsModuleTaskProgress status) {
        this.taskId = taskId;
        this.smartsModuleId = smartsModuleId;
        this.status = status;
    }
}
