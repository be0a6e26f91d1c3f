/*
 * Collects the error, warning and data-source-exception messages for one table. It is built either
 * from JSON through the annotated constructor or by merging the statuses of a list of analysis
 * tasks; all fields are public and can be changed after construction.
 */
package com.ibm.smarts.model.progress;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ibm.smarts.schema.AnalysisTask;
import com.ibm.smarts.schema.AnalysisTaskStatus;

import java.util.ArrayList;
import java.util.List;

public class DatasetStatusMessages {
    public String table;
    public List<String> errors;
    public List<String> warnings;
    public List<String> dataSourceException;

    /**
     * Stores the lists exactly as given, so any list absent from the JSON stays null here.
     */
    @JsonCreator
    public DatasetStatusMessages(@JsonProperty(value = "table") final String table,
                                 @JsonProperty(value = "errors") final List<String> errors,
                                 @JsonProperty(value = "warnings") final List<String> warnings,
                                 @JsonProperty(value = "dataSourceException") final List<String> dataSourceException) {
        this.table = table;
        this.errors = errors;
        this.warnings = warnings;
        this.dataSourceException = dataSourceException;
    }

    /**
     * Starts from three empty lists and appends each task's messages in task order, keeping
     * duplicates; tasks whose status is null add nothing, and a null task list throws when
     * stream() is called.
     */
    public DatasetStatusMessages(String table,
                                 List<AnalysisTask> analysisTasks) {
        this.table = table;
        this.errors = new ArrayList<>();
        this.warnings = new ArrayList<>();
        this.dataSourceException = new ArrayList<>();
        analysisTasks.stream().forEach(analysisTask -> {
            AnalysisTaskStatus analysisTaskStatus = analysisTask.getStatus();
            if (analysisTaskStatus != null) {
                this.errors.addAll(analysisTaskStatus.getErrors());
                this.dataSourceException.addAll(analysisTaskStatus.getDataSourceException());
                this.warnings.addAll(analysisTaskStatus.getWarnings());
            }
        });
    }
}
