package com.ibm.smarts.pipeline.constants;

/**
 * States of plans and of the batch; FlowExecutor gives CANCELLED_BY_ERROR no mask bit.
 */
public enum ExecutionStatus {

    ERROR,          //One or more tasks have a serious error, execution cannot continue
    CANCELLED,      //Task execution was cancelled
    CANCELLED_BY_ERROR, //Task execution was cancelled because of an error
    COMPLETE_PENDING, //Execution is not yet fully complete
    COMPLETE,       //All tasks are complete, execution has finished
    IN_PROGRESS,    //Execution is in progress, more task updates expected
    NOT_STARTED     //Execution has not started yet
}
