package com.ibm.smarts.core.rest;

/**
 * Various constants for HTTP usage.
 *
 */
public class HttpConstants {
    /**
     * Value for a Content-Type header that also names the character set.
     */
    public static final String MEDIATYPE_JSON_UTF8 = "application/json; charset=UTF-8";

}
