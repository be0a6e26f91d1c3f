/*
 * Internal exception that carries the id of the failing task together with a parameterised message
 * and an optional cause.
 */
package com.ibm.smarts.common.mq;

import com.ibm.smarts.core.exceptions.InternalException;

public class SmartsModuleException extends InternalException
{

    private static final long serialVersionUID = -5236864967560537895L;

    public final String taskId;

    /**
     * Delegates with a null cause.
     */
    public SmartsModuleException(String taskId, String message, Object... params)
    {
        this(taskId, null, message, params);
    }

    public SmartsModuleException(String taskId, Throwable cause, String message, Object... params)
    {
        super(cause, message, params);
        this.taskId = taskId;
    }

}
