package com.ibm.smarts.common.mq.progress;

// outcome of a cancel or delete request for a smarts module
public class SmartsModuleCancel {
    private final boolean success;
    /**
     * Empty when the request succeeded.
     */
    private final String errorMessage;

    /**
     * Both fields are final, so the outcome cannot change after construction.
     */
    public SmartsModuleCancel(boolean success, String errorMessage) {
        this.success = success;
        this.errorMessage = errorMessage;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
