/*
 * Declares a context that supplies batch and atom ids, plus a status and a resource URI that can
 * be read and set.
 */
package com.ibm.smarts.pipeline.apis;

import com.ibm.smarts.pipeline.constants.ExecutionStatus;

public interface IContext {
    String getBatchId();

    String getAtomId();

    ExecutionStatus getStatus();

    void setStatus(ExecutionStatus status);

    String getResourceURI();

    void setResourceURI(String resourceURI);

}
