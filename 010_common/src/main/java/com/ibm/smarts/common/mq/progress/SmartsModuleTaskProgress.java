/*
 * Holds one task's progress for one smarts module; instances are stored as JSON entries inside the
 * module's progress record. The Jackson creator rebuilds an instance from stored JSON, and the
 * JsonIgnore marks keep the derived checks out of the JSON.
 */
package com.ibm.smarts.common.mq.progress;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ibm.smarts.common.mq.message.SmartsModuleStatus;

import java.util.HashMap;
import java.util.Map;

// per-task progress tracking record
public class SmartsModuleTaskProgress {
    public final String taskId;                    // task id
    public final String smartsModuleId;                 // smartsmodule id
    public int expectedStatusCount;                   // expected number of progress statuses
    public final Map<String, SmartsModuleStatus> statusMap;   // dataset id => status map

    @JsonCreator
    public SmartsModuleTaskProgress(@JsonProperty("taskId") String taskId,
                                    @JsonProperty("smartsModuleId") String smartsModuleId,
                                    @JsonProperty("expectedStatusCount") int expectedStatusCount,
                                    @JsonProperty("statusMap") Map<String, SmartsModuleStatus> statusMap) {
        this.taskId = taskId;
        this.smartsModuleId = smartsModuleId;
        this.expectedStatusCount = expectedStatusCount;
        this.statusMap = statusMap;
    }

    public SmartsModuleTaskProgress(String taskId, String smartsModuleId, int expectedStatusCount) {
        // New instances start with an empty map sized to the expected count.
        this(taskId, smartsModuleId, expectedStatusCount, new HashMap<>(expectedStatusCount));
    }

    public void addStatus(String key, SmartsModuleStatus status) {
        // Put replaces any status already held under the same key, so the map counts distinct
        // keys.
        statusMap.put(key, status);
    }

    @JsonIgnore
    public boolean isDone() {
        // Done needs an exact match. For example, with an expected count of 3, two reported
        // datasets give false, and a map holding more keys than expected never counts as done.
        return statusMap.size() == expectedStatusCount;
    }

    @JsonIgnore
    public boolean isSuccess() {
        if (isDone()) {
            // Success needs the entry to be done and every status to be successful, so a partial
            // set is never a success even if each status so far succeeded.
            return statusMap.values().stream().allMatch(s -> s.isSuccess());
        }
        return false;
    }

    @JsonIgnore
    public SmartsModuleStatus getStatus(String key) {
        return statusMap.get(key);
    }
}
