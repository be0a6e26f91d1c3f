/*
 * Summarizes progress over a module's datasets. The module constructor sets total to the dataset
 * count and copies the module-level state, then walks the datasets. The walk counts each dataset
 * whose first analysis phase is no longer IN_PROGRESS and keeps messages only for those with
 * warnings or errors. The JSON constructor restores the same four fields directly, and isFinished
 * looks only at the module-level status, never at the counts.
 */
package com.ibm.smarts.model.progress;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ibm.smarts.schema.AnalysisPhase;
import com.ibm.smarts.schema.AnalysisStateType;
import com.ibm.smarts.schema.DatasetInfo;
import com.ibm.smarts.schema.SmartsModule;

import java.util.ArrayList;
import java.util.List;

public class SmartsModuleProgressSummary {
    public int total;
    public int processed;
    public AnalysisStateType status;
    /**
     * Leaves message out of the JSON when it is null or empty.
     */
    @JsonInclude(value = JsonInclude.Include.NON_EMPTY)
    public List<DatasetStatusMessages> message;

    @JsonCreator
    public SmartsModuleProgressSummary(@JsonProperty(value = "total") final int total,
                                       @JsonProperty(value = "processed") final int processed,
                                       @JsonProperty(value = "status") final AnalysisStateType status,
                                       @JsonProperty(value = "message") final List<DatasetStatusMessages> message) {
        this.total = total;
        this.processed = processed;
        this.status = status;
        this.message = message;
    }

    /**
     * message must be created before the walk runs, because the walk adds to it. For example,
     * three datasets where two are past IN_PROGRESS and one of those has a warning give total 3,
     * processed 2 and one message entry.
     */
    public SmartsModuleProgressSummary(SmartsModule smartsModule) {
        total = smartsModule.getDatasets().size();
        processed = 0;
        message = new ArrayList<>();
        status = smartsModule.getAnalysisState();
        getProgressSummaryFromSmartsModule(smartsModule);
    }

    private void getProgressSummaryFromSmartsModule(SmartsModule smartsModule) {
        List<DatasetInfo> datasetInfos = smartsModule.getDatasets();
        datasetInfos.forEach(datasetInfo -> {
            // Only the first phase (index 0) is examined, so a dataset with no phases makes get(0)
            // throw.
            AnalysisPhase analysisPhase = datasetInfo.getAnalysisPhases().get(0);
            // Any state other than IN_PROGRESS, including failures, counts as processed.
            if (!analysisPhase.getAnalysisState().equals(AnalysisStateType.IN_PROGRESS)) {
                processed++;
                DatasetStatusMessages statusMessages = new DatasetStatusMessages(datasetInfo.getId(), analysisPhase.getCompletedTasks());
                // Data-source exceptions alone do not cause the entry to be kept; it needs at
                // least one warning or error.
                if (!(statusMessages.warnings.isEmpty()) || !(statusMessages.errors.isEmpty())) {
                    message.add(statusMessages);
                }
            }

        });
    }

    /**
     * Kept out of the JSON, and it needs a non-null status, or equals is called on null.
     */
    @JsonIgnore
    public boolean isFinished() {
        return !this.status.equals(AnalysisStateType.IN_PROGRESS);
    }

    public int getTotal() {
        return total;
    }

    public int getProcessed() {
        return processed;
    }

    public AnalysisStateType getStatus() {
        return status;
    }

    public List<DatasetStatusMessages> getMessage() {
        return message;
    }
}
