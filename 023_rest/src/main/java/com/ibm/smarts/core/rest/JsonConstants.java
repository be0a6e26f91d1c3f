/*
 * Holds string names of JSON properties: an error object's code, message and details, plus a
 * top-level message.
 */
package com.ibm.smarts.core.rest;

/**
 * JSON constants.
 */
public class JsonConstants {

    public static final String P_ERROR = "error";

    public static final String P_ERROR_CODE = "code";

    public static final String P_ERROR_MSG = "message";

    public static final String P_ERROR_DETAILS = "details";

    public static final String P_MSG = "message";
}
