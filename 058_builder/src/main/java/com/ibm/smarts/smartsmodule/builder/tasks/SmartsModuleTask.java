/*
 * Supplies the shared execute for the pipeline tasks here: each subclass only returns a Consumer
 * from task(), and execute runs it on the context and maps the outcome to a TaskStatus. A normal
 * return yields one shared COMPLETE status. Any throwable is logged and sorted by its cause chain
 * into errors, warnings and data source messages.
 */
package com.ibm.smarts.smartsmodule.builder.tasks;

import static com.ibm.smarts.pipeline.constants.ExecutionStatus.COMPLETE;
import static com.ibm.smarts.pipeline.constants.ExecutionStatus.ERROR;

import com.ibm.smarts.common.pipeline.SmartsTaskContext;
import com.ibm.smarts.core.rest.client.util.JaxRs20Exceptions.DataSourceException;
import com.ibm.smarts.core.rest.client.util.JaxRs20Exceptions.ResponseProcessingException;
import com.ibm.smarts.pipeline.internal.Task;
import com.ibm.smarts.pipeline.progress.TaskStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The abstract class extends Task and provides the common execution and error handling to process smartsmodule
 * 
 *
 */
abstract class SmartsModuleTask extends Task<SmartsTaskContext> {
    private static final Logger LOGGER = LoggerFactory.getLogger(SmartsModuleTask.class);
    /**
     * This one instance, with three empty lists and marked COMPLETE in the static block, is
     * returned for every successful run of every subclass.
     */
    private static TaskStatus success = new TaskStatus(Collections.emptyList(), Collections.emptyList(),
            Collections.emptyList());

    static {
        success.setStatus(COMPLETE);
    }

    protected SmartsModuleTask(String id, List<String> inputs, List<String> outputs) {
        super(id, inputs, outputs);
    }

    /**
     * Method returning the Consumer&lt;SmartsTaskContext&gt; that performs the task
     */
    protected abstract Consumer<SmartsTaskContext> task();

    /**
     * Method to process smartsmodule with the help of context and report the resulting status.
     */
    @Override
    public final TaskStatus execute(SmartsTaskContext context) {
        try {
            task().accept(context);
            return success;
        } catch (Throwable e) {
            LOGGER.error("task failed: " + id, e);

            boolean isSuccess = false;
            boolean includeCause = false;
            List<String> warnings = new ArrayList<>();
            List<String> errors = new ArrayList<>();
            List<String> dataSourceExceptions = new ArrayList<>();
            // Only the chain from e to a ResponseProcessingException to a DataSourceException is
            // unwrapped; any other cause leaves both flags false, giving ERROR with just e's
            // message.
            Throwable c = e.getCause();

            if (c instanceof ResponseProcessingException) {
                c = c.getCause();
                if (c instanceof DataSourceException) {
                    Response r = ((DataSourceException) c).getResponse();
                    dataSourceExceptions.add(r.getEntity().toString());
                    // A DataSourceException flagged as a warning makes the failure COMPLETE.
                    // Example: e wraps a ResponseProcessingException that wraps a
                    // DataSourceException with isWarning true, giving warnings holding e's
                    // message, no errors, and the response entity text in dataSourceExceptions.
                    isSuccess = ((DataSourceException) c).isWarning();
                } else {
                    includeCause = true;
                }
            }

            if (isSuccess) {
                warnings.add(e.getMessage());
            } else {
                errors.add(e.getMessage());
                // includeCause is true only when the ResponseProcessingException wraps something
                // other than a DataSourceException; c is then that inner cause and may be null.
                if (includeCause && c != null)
                    errors.add(c.getMessage());
            }
            TaskStatus status = new TaskStatus(errors, warnings, dataSourceExceptions);
            status.setStatus(isSuccess ? COMPLETE : ERROR);
            return status;
        }
    }
}
