/*
 * Holds the outcome of a publishing step: a success flag, lists of error, warning and
 * dataset-exception messages, and an optional resource URI that falls back to the task context's
 * value when unset.
 */
package com.ibm.smarts.dds.core.tasks;

import com.ibm.smarts.common.pipeline.SmartsTaskContext;

import java.util.List;

public class PublishingTaskOptions {
    private boolean success;

    private List<String> dsExceptions;
    private List<String> warnings;
    private List<String> errors;
    private String resourceURI;

    /**
     * Parameters come in the order errors, warnings, dsExceptions, not the field order, and the
     * lists are kept as the references passed.
     */
    public PublishingTaskOptions (
        boolean success,
        List<String> errors,
        List<String> warnings,
        List<String> dsExceptions,
        String resourceURI) {
            this.success = success;
            this.errors = errors;
            this.warnings = warnings;
            this.dsExceptions = dsExceptions;
            this.resourceURI = resourceURI;
    }

    public boolean isSuccess() {
        return success;
    }

    public List<String> getDsExceptions() {
        return dsExceptions;
    }

    public List<String> getWarnings() {
        return warnings;
    }

    public List<String> getErrors() {
        return errors;
    }

    public String getResourceURI(SmartsTaskContext context) {
        // The stored URI wins; when it is null the context's resource URI is returned instead,
        // such as the one InitialPublishingTaskImpl saved there.
        return (resourceURI != null) ? resourceURI : context.getResourceURI();
    }
}
