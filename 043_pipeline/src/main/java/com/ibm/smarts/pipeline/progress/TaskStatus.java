/*
 * Holds the outcome of one pipeline task: an execution status plus optional lists of error,
 * warning and data-source-exception messages, rendered as a sectioned text report. The status
 * constructor leaves all three lists null, while the list constructor leaves the status at
 * NOT_STARTED; the getters hide null by returning an empty list.
 */
package com.ibm.smarts.pipeline.progress;

import com.ibm.smarts.pipeline.constants.ExecutionStatus;

import java.util.Collections;
import java.util.List;

public class TaskStatus {

    /**
     * This default survives only through the three-list constructor; setStatus can replace it
     * later.
     */
    private ExecutionStatus status = ExecutionStatus.NOT_STARTED;
    private List<String> errors;
    private List<String> warnings;
    private List<String> dataSourceExceptions;

    public TaskStatus(ExecutionStatus status) {
        this.status = status;
    }

    public TaskStatus(List<String> errors, List<String> warnings, List<String> dataSourceExceptions) {
        this.errors = errors;
        this.warnings = warnings;
        this.dataSourceExceptions = dataSourceExceptions;
    }

    public ExecutionStatus getStatus() {
        return status;
    }

    public void setStatus(ExecutionStatus status) {
        this.status = status;
    }

    public List<String> getErrors() {
        // Returns the stored list itself, so callers' changes show up here; unset lists yield the
        // immutable empty list.
        return this.errors == null ? Collections.emptyList() : this.errors;
    }

    public List<String> getWarnings() {
        return this.warnings == null ? Collections.emptyList() : this.warnings;
    }

    public List<String> getDataSourceExceptions() {
        return this.dataSourceExceptions == null ? Collections.emptyList() : this.dataSourceExceptions;
    }

    @Override
    public String toString() {
        StringBuilder toReturn = new StringBuilder();
        // A null status, passed to the constructor or setStatus, makes this throw
        // NullPointerException.
        toReturn.append("Status: ")
            .append(status.toString())
            .append("\n\nErrors:\n\n");
        // Section headers are appended even when a list is null, so the report always shows all
        // three sections.
        if(this.errors != null) {
            for(String e: errors) {
                toReturn.append(e).append("\n");
            }
        }
        toReturn.append("\n\nWarnings:\n\n");
        if(this.warnings != null) {
            for(String e: warnings) {
                toReturn.append(e).append("\n");
            }
        }
        toReturn.append("\n\nData source exceptions:\n\n");
        if(this.dataSourceExceptions != null) {
            for(String e: dataSourceExceptions) {
                toReturn.append(e).append("\n");
            }
        }
        return toReturn.toString();
    }
}
