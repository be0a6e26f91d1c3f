/*
 * Checked exception for a rejected analysis scope, carrying only a message.
 */
package com.ibm.smarts.smartsmodule.builder.exceptions;

public class InvalidAnalysisScopeException extends SmartsBuilderException {
    public InvalidAnalysisScopeException(String msg) {
        super(msg);
    }
}
